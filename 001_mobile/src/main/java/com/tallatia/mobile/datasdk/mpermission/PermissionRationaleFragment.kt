/*
 * Shows a rationale screen that lists only the permission groups the app still needs, inside a
 * layout the client picks through customMPermissionLayout on the host MPermissionActivity.
 * onCreateView binds the group views and reads the "showAll" argument, then calls
 * updateGroupVisibility. That method checks each group against the DataManager client options and
 * the current grant state. showAll then chooses between the complete and partial wording and
 * decides which buttons appear. Clicks on the retry, dismiss and back buttons all go to
 * MPermissionActivity.onClick, which must tell them apart by view id. onAttach must run first so
 * the forced locale applies to the inflated text.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.datasdk.DataManager
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils
import sdk.gmail.labels.access.util.GmailLabelsSupport

/**
 * Marks the class for lint as using APIs from Android M (API 23), the level where runtime
 * permission checks apply.
 */
@TargetApi(android.os.Build.VERSION_CODES.M)
class PermissionRationaleFragment : Fragment(), View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreateView and true when the key is absent; other
     * classes can read it, but only this class can set it.
     */
    var showAll = true
        private set
    /**
     * Each group view stays null until onCreateView binds it from the inflated layout;
     * updateGroupVisibility relies on that binding having happened.
     */
    private var phoneGroup: View? = null
    private var smsGroup: View? = null
    private var contactsGroup: View? = null
    private var locationGroup: View? = null
    private var calendarGroup: View? = null
    private var mediaGroup: View? = null
    private var accountsGroup: View? = null

    /**
     * For each group the checks run in order: the feature is disabled in the client options, so
     * GONE; the permission is already granted, so GONE; otherwise VISIBLE. Example: location
     * enabled and ACCESS_FINE_LOCATION not granted, so the location group stays visible.
     */
    private fun updateGroupVisibility(context: Context) {
        if (phoneGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            phoneGroup!!.visibility = View.GONE
        } else {
            phoneGroup!!.visibility = View.VISIBLE
        }

        // SMS is also hidden when READ_SMS is not declared in the manifest, since a permission
        // that is not declared cannot be granted at runtime.
        if (smsGroup != null &&
                (!DataManager.getInstance(context).clientOptions.isEnableSMS || !AndroidDataUtils.hasPermissionInManifest(context, Manifest.permission.READ_SMS))) {
            smsGroup!!.visibility = View.GONE
        } else if (smsGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            smsGroup!!.visibility = View.GONE
        } else {
            smsGroup!!.visibility = View.VISIBLE
        }

        if (contactsGroup != null && !DataManager.getInstance(context).clientOptions.isEnableContact) {
            contactsGroup!!.visibility = View.GONE
        } else if (contactsGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            contactsGroup!!.visibility = View.GONE
        } else {
            contactsGroup!!.visibility = View.VISIBLE
        }

        if (locationGroup != null && !DataManager.getInstance(context).clientOptions.isEnableLocation) {
            locationGroup!!.visibility = View.GONE
        } else if (locationGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationGroup!!.visibility = View.GONE
        } else {
            locationGroup!!.visibility = View.VISIBLE
        }

        if (calendarGroup != null && !DataManager.getInstance(context).clientOptions.isEnableCalendarEvent) {
            calendarGroup!!.visibility = View.GONE
        } else if (calendarGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            calendarGroup!!.visibility = View.GONE
        } else {
            calendarGroup!!.visibility = View.VISIBLE
        }

        // Media is hidden by options only when both gallery and media metadata are off; either one
        // alone keeps the READ_EXTERNAL_STORAGE check in play.
        if (mediaGroup != null && !DataManager.getInstance(context).clientOptions.isEnableGalleryMetaData && !DataManager.getInstance(context).clientOptions.isEnableMediaMetaData) {
            mediaGroup!!.visibility = View.GONE
        } else if (mediaGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mediaGroup!!.visibility = View.GONE
        } else {
            mediaGroup!!.visibility = View.VISIBLE
        }

        // GET_ACCOUNTS is checked only below M; from M on the group is set GONE here, so only the
        // Gmail check below can show it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (accountsGroup != null && !DataManager.getInstance(context).clientOptions.isEnableAccountsInfo) {
                accountsGroup!!.visibility = View.GONE
            } else if (accountsGroup != null && ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                accountsGroup!!.visibility = View.GONE
            } else {
                accountsGroup!!.visibility = View.VISIBLE
            }
        } else  {
            accountsGroup!!.visibility = View.GONE
        }

        // The accounts group is also shown when Gmail label access is wanted but not yet granted
        if (accountsGroup!!.visibility == View.GONE) {
            // This check runs last, so it can turn a GONE accounts group visible but never hides
            // one. It needs Gmail label support, the client option, and the Gmail content
            // permission still missing, all three at once.
            if (GmailLabelsSupport.isSupported(activity)
                    && DataManager.getInstance(context).clientOptions.isEnableGmailLabelsInfo
                    && ContextCompat.checkSelfPermission(activity!!.applicationContext, "com.google.android.gm.permission.READ_CONTENT_PROVIDER") != PackageManager.PERMISSION_GRANTED) {
                accountsGroup!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When the client options carry a non-empty forcedLocale, the superclass receives the context
     * returned by TallatiaCoreUtils.changeLocale, so resources resolve in that locale; an empty
     * value passes the context through unchanged.
     */
    override fun onAttach(context: Context) {
        var context: Context = context
        if (!DataManager.getInstance(context!!).clientOptions.forcedLocale.isEmpty()) {
            context = TallatiaCoreUtils.changeLocale(context, DataManager.getInstance(context).clientOptions.forcedLocale)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be MPermissionActivity, because the cast throws otherwise; its client
        // options supply the layout array.
        val activity = activity as MPermissionActivity

        val layout = activity.mClientOptions.customMPermissionLayout
        // Index 1 of the client layout array is the rationale screen; the thank-you fragment uses
        // index 3 of the same array.
        val view = inflater.inflate(layout[1],
                container, false)
        val tvPermRationaleMaintext = view.findViewById<TextView>(R.id.tv_permission_rationale_maintext)
        val tvImportantMessage = view.findViewById<TextView>(R.id.tv_permission_rationale_important_message)
        phoneGroup = view.findViewById(R.id.grp_permission_phone)
        smsGroup = view.findViewById(R.id.grp_permission_sms)
        contactsGroup = view.findViewById(R.id.grp_permission_contacts)
        locationGroup = view.findViewById(R.id.grp_permission_location)
        calendarGroup = view.findViewById(R.id.grp_permission_calendar)
        mediaGroup = view.findViewById(R.id.grp_permission_media)
        accountsGroup = view.findViewById(R.id.grp_permission_accounts)

        val args = this.arguments
        // Arguments must have been set before the view is created, or the !! throws.
        showAll = args!!.getBoolean("showAll", true)

        val btnDismissRationale = view.findViewById<Button>(R.id.btn_perm_rationale_dismiss)
        btnDismissRationale.setOnClickListener(this)

        val btnRepeatRationale = view.findViewById<Button>(R.id.btn_perm_rationale_retry)
        btnRepeatRationale.setOnClickListener(this)

        val btnRationaleBack = view.findViewById<Button>(R.id.btn_perm_rationale_back)
        btnRationaleBack.setOnClickListener(this)

        // Hides the accounts group when accounts info, Gmail label support or the Gmail option is
        // off. updateGroupVisibility then recomputes that group's visibility.
        if (!DataManager.getInstance(context!!).clientOptions.isEnableAccountsInfo ||
                !GmailLabelsSupport.isSupported(activity)
                        || !DataManager.getInstance(context!!).clientOptions.isEnableGmailLabelsInfo) {
            accountsGroup!!.visibility = View.GONE
        }
        updateGroupVisibility(context!!)

        // Complete mode shows only the back button. Partial mode swaps it for retry and dismiss
        // and shows the important message.
        if (showAll) {
            tvPermRationaleMaintext.setText(R.string.permission_rationale_complete)
            btnRepeatRationale.visibility = View.GONE
            btnDismissRationale.visibility = View.GONE
            tvImportantMessage.visibility = View.GONE
            btnRationaleBack.visibility = View.VISIBLE
        } else {
            tvPermRationaleMaintext.setText(R.string.permission_rationale_partial)
            btnRepeatRationale.visibility = View.VISIBLE
            btnDismissRationale.visibility = View.VISIBLE
            tvImportantMessage.visibility = View.VISIBLE
            btnRationaleBack.visibility = View.GONE
        }

        return view
    }

    /**
     * Clicks that arrive while the fragment is being removed or after it is detached are dropped,
     * because the host activity may no longer be usable.
     */
    override fun onClick(view: View) {
        if (!isRemoving && !isDetached) {
            (activity as MPermissionActivity).onClick(view)
        }
    }

    /**
     * Only delegates; the group fields are not cleared and are rebound on the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
