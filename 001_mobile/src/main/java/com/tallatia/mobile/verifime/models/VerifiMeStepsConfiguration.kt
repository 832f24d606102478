/*
 * Keeps two step titles and completion flags in companion-object state, so all callers share one
 * copy.
 */
package com.tallatia.mobile.verifime.models

class VerifiMeStepsConfiguration {

    companion object{
        var step1_title : String = ""
        var step2_title : String = ""

        var step1_isCompleted : Boolean = false
        var step2_isCompleted : Boolean = false

        /**
         * True only once both step flags have been set.
         */
        fun isStepsCompleted() : Boolean{
            return step1_isCompleted && step2_isCompleted
        }
    }
}
