/*
 * Declares the contract a native sign-in provider implements: start sign-in from a
 * WebAuthorizeFragment, take the activity result, and turn a scope string from the web URL into a
 * list.
 */
package com.tallatia.mobile.onboardingsdk.utils

import android.content.Intent

import com.tallatia.mobile.onboardingsdk.dialogs.WebAuthorizeFragment

interface SignInHelper {
    fun signIn(fragment: WebAuthorizeFragment, requestCode: Int, client_id: String, scopes: ArrayList<String>)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)
    fun getScopes(scopeFromWebUrl: String): ArrayList<String>

    companion object {
        val client_id: String? = null
    }
}
