/*
 * Hosts the permission screens as fragments that replace the whole content view. onCreate prepares
 * the analytics tracker and shows the intro. Every button in the fragments routes to onClick,
 * which moves between screens or asks for permissions. A permission request that is fully granted
 * leads to the thank-you screen, and any denial leads back to the rationale.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreInfo
import com.tallatia.mobile.datasdk.ClientOptions
import com.tallatia.mobile.datasdk.DataManager
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils

/**
 * The data SDK's permission screens: intro, rationale, feedback and thank-you, moved on by their
 * buttons. Continue asks for the permissions of the enabled options; when all are granted it
 * shows the thank-you, and done finishes with RESULT_OK.
 */
class MPermissionActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mClientOptions: ClientOptions
    val clientOptions: ClientOptions
        get() = mClientOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options come from the shared DataManager, so settings the host made there decide
        // which permissions are requested.
        mClientOptions = DataManager.getInstance(this).clientOptions
        // The tracker is initialised here with the stored application id and a production
        // environment. Events tracked on these screens are therefore not dropped.
        AnalyticsTracker.getInstance().init(this, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID), "production")
        AnalyticsTracker.getInstance().setDataManager(DataManager.getInstance(this))
        // After a recreation, the fragment manager restores the screen that was showing, so the
        // intro is shown only on a fresh start.
        if (savedInstanceState == null) {
            show(PermissionIntroFragment())
        }
    }

    private fun show(fragment: Fragment) {
        // commitNow applies the replacement at once. Without it, findFragmentById in onClick could
        // still return the previous screen.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    private fun showRationale(showAll: Boolean) {
        val fragment = PermissionRationaleFragment()
        // Learn-more shows the rationale with showAll true, and a denial shows it with showAll
        // false.
        fragment.arguments = Bundle().apply { putBoolean("showAll", showAll) }
        show(fragment)
    }

    /** The permissions of the enabled options that are not granted yet. */
    private fun missingPermissions(): Array<String> {
        val wanted = ArrayList<String>()
        // READ_PHONE_STATE is requested only if the host manifest declares it. The other
        // permissions depend only on their switches.
        if (AndroidDataUtils.hasPermissionInManifest(this, Manifest.permission.READ_PHONE_STATE)) wanted.add(Manifest.permission.READ_PHONE_STATE)
        if (mClientOptions.isEnableSMS) wanted.add(Manifest.permission.READ_SMS)
        if (mClientOptions.isEnableContact) wanted.add(Manifest.permission.READ_CONTACTS)
        // Gallery and media metadata share one storage permission, so it is added once even when
        // both are enabled.
        if (mClientOptions.isEnableGalleryMetaData || mClientOptions.isEnableMediaMetaData) wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (mClientOptions.isEnableLocation) wanted.add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (mClientOptions.isEnableAccountsInfo) wanted.add(Manifest.permission.GET_ACCOUNTS)
        if (mClientOptions.isEnableCalendarEvent) wanted.add(Manifest.permission.READ_CALENDAR)
        // Example: with SMS and location enabled, READ_SMS already granted and READ_PHONE_STATE
        // not declared, the result is just ACCESS_FINE_LOCATION.
        return wanted.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
    }

    private fun askPermissions() {
        val missing = missingPermissions()
        // When nothing is missing, no system dialog is shown and the activity moves straight to
        // the thank-you screen.
        if (missing.isEmpty()) {
            show(PermissionThankYouFragment())
        } else {
            ActivityCompat.requestPermissions(this, missing, PERMISSIONS_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST) {
            // Any single denial sends the user to the rationale screen, where retry asks again for
            // whatever is still missing.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                show(PermissionThankYouFragment())
            } else {
                showRationale(false)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_perm_intro_continue, R.id.btn_perm_rationale_retry -> askPermissions()
            R.id.btn_perm_intro_learnmore -> showRationale(true)
            R.id.btn_perm_intro_cancel -> show(FeedbackFragment())
            R.id.btn_perm_rationale_back, R.id.btn_perm_feedback_cancel -> show(PermissionIntroFragment())
            R.id.btn_perm_feedback_send -> {
                // Only the feedback screen has the send button, so the fragment showing at that
                // moment is a FeedbackFragment.
                val feedback = supportFragmentManager.findFragmentById(android.R.id.content) as FeedbackFragment
                // When submitFeedback returns false, the screen stays open.
                if (feedback.submitFeedback()) {
                    finish()
                }
            }
            // Dismissing finishes without setting a result, and only done reports RESULT_OK.
            R.id.btn_perm_rationale_dismiss -> finish()
            R.id.btn_perm_ty_done -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        /**
         * The request code ties onRequestPermissionsResult to the request made in askPermissions.
         */
        private const val PERMISSIONS_REQUEST = 4301
    }
}
