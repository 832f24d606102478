package com.tallatia.mobile.verifimelib.models

/**
 * File Name : VerifiMeStepsConfiguration
 *
 * Description : Class that encapsulate the verifi me steps title and isCompleted configuration
 *
 */
class VerifiMeStepsConfiguration {
    /**
     * Held in the companion, so one set of values is shared by all callers.
     */
    companion object {
        var step1_title = ""
        var step2_title = ""
        var step3_title = ""

        var step1_isCompleted = false
        var step2_isCompleted = false
        var step3_isCompleted = false

        /**
         * True only once all three flags are set; titles play no part.
         */
        fun isStepsCompleted() : Boolean {
            return step1_isCompleted && step2_isCompleted && step3_isCompleted
        }

    }
}
