/*
 * Callback contract that lets a list item report its clicked position.
 */
package com.tallatia.mobile.verifimelib.listeners

interface RVListClickListener {
    fun onStepClickListener(position: Int)
}
