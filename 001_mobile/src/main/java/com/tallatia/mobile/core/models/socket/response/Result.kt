/*
 * Pairs a check rule's name with its outcome, which defaults to false.
 */
package com.tallatia.mobile.core.models.socket.response

/**
 * One rule of the document check (for example "dark") and whether the image passed it.
 */
class Result {
    var rule: String? = null
    var success: Boolean = false
}
