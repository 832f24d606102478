/*
 * Loads a URL into a WebView with JavaScript and storage enabled. Every navigation is passed to
 * onNavigate, which reports it to the collector and removes the fragment on a success or cancel
 * URL. onBackPressed either steps back through the WebView's history or asks the user to confirm
 * cancelling. Activity results are forwarded to the configured sign-in helpers.
 */
package com.tallatia.mobile.onboardingsdk.dialogs

import android.app.Fragment
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tallatia.mobile.R
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration
import com.tallatia.mobile.onboardingsdk.utils.Utils

/**
 * Shows the partner's hosted authorize page. Every URL the page navigates to is handed to the
 * AuthorizeCallbackCollector; a success or cancel callback URL ends the flow and removes the
 * fragment.
 */
class WebAuthorizeFragment : Fragment() {

    private var url: String = ""
    private var collector: AuthorizeCallbackCollector? = null
    private var webView: WebView? = null

    /**
     * The URL has to be set before the view is created, because onCreateView loads it only once.
     */
    fun setUrl(url: String, postData: String) {
        this.url = url
    }

    fun setAuthorizeCallbackCollector(collector: AuthorizeCallbackCollector) {
        this.collector = collector
    }

    /**
     * Before the view exists, or before the WebView has a URL, this returns the URL that was set.
     */
    fun getCurrentUrl(): String = webView?.url ?: url

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.web_authorize, container, false)
        val webView = view.findViewById<WebView>(R.id.webView)
        val settings = webView.settings
        // The hosted page relies on JavaScript, popup windows and DOM and database storage, so all
        // of them are enabled.
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Only releases below KitKat need an explicit database path, which is placed under the
        // app's files directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(activity.filesDir.path + "/databases/")
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return onNavigate(request.url.toString())
            }
        }
        this.webView = webView
        Log.d(TAG, "Loading " + url)
        webView.loadUrl(url)
        return view
    }

    /**
     * Returns true when the URL was a callback, which the WebView must not load.
     */
    fun onNavigate(navigatedUrl: String): Boolean {
        // The collector sees every URL, callback URLs included, before any decision is made.
        collector?.onCallbackInitiated(navigatedUrl)
        // Returning true stops the WebView from loading the callback URL, while the fragment
        // removes itself.
        if (Utils.isSuccessUrl(navigatedUrl) || Utils.isCancelUrl(navigatedUrl)) {
            close()
            return true
        }
        return false
    }

    fun onBackPressed() {
        val config = OnboardingConfiguration.getInstance()
        val webView = webView
        // Going back in the WebView happens only when the configuration allows it and the WebView
        // has history. Otherwise the confirmation dialog appears.
        if (config.shouldPassBackEventToWebWrapper && webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        // Confirming in the dialog tells the collector the flow was cancelled and removes the
        // fragment.
        TallatiaCoreUtils.displayPopUpDialog(activity, config.backDialogTitle, config.backDialogMessage,
                config.backDialogNegativeButtonTitle, config.backDialogPositiveButtonTitle,
                null, { _, _ ->
                    collector?.onCancel()
                    close()
                }, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        val config = OnboardingConfiguration.getInstance()
        // Each helper receives the result only if it is configured.
        config.googleSignInHelper?.onActivityResult(requestCode, resultCode, data)
        config.fbSignInHelper?.onActivityResult(requestCode, resultCode, data)
    }

    private fun close() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. The removal is skipped when the fragment has no manager.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        private const val TAG = "WebAuthorizeFragment"
    }
}
