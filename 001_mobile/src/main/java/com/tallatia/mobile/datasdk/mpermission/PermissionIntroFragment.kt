/*
 * Shows the intro screen of the permission flow, naming the data types the SDK is set to collect.
 * onAttach applies any forced locale, and onCreateView inflates the host's first custom layout or
 * a default one. It fills the intro text from buildPermissionSummary and underlines the learn-more
 * button. All three buttons forward clicks to MPermissionActivity.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.datasdk.DataManager
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils

class PermissionIntroFragment : Fragment(), View.OnClickListener {
    override fun onAttach(context: Context) {
        var context = context
        val clientOptions = DataManager.getInstance(context).clientOptions
        if (clientOptions.forcedLocale.length > 0) {
            context = TallatiaCoreUtils.changeLocale(context, DataManager.getInstance(context).clientOptions.forcedLocale)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // This default applies only when the host is not MPermissionActivity; onClick casts
        // without this check, so the buttons still need that host.
        var layout = R.layout.permissionintro
        if (activity is MPermissionActivity) {
            val clientOptions = (activity as MPermissionActivity).clientOptions
            layout = clientOptions.customMPermissionLayout[0]
        }
        val view = inflater.inflate(layout, group, false)
        val tv = view.findViewById<TextView>(R.id.tv_permission_intro)
        val privacyText = getString(R.string.permission_intro)
        // permission_intro must hold one placeholder for the summary. For example, with only SMS
        // and contacts enabled it receives "<sms title>, <contacts title>". With nothing enabled
        // it receives "".
        val formattedText = String.format(privacyText, buildPermissionSummary().removeSuffix(", "))
        tv.text = formattedText
        view.findViewById<Button>(R.id.btn_perm_intro_cancel).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_perm_intro_continue).setOnClickListener(this)
        val learnmore = view.findViewById<Button>(R.id.btn_perm_intro_learnmore)
        learnmore.setOnClickListener(this)
        // OR-ing adds the underline while keeping the paint flags the button already has.
        learnmore.paintFlags = learnmore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        return view
    }

    // Lists the titles of the permissions the client options enable, each followed by ", "
    private fun buildPermissionSummary(): String {
        // Titles are appended in a fixed order: phone, SMS, contacts, media, location, accounts,
        // calendar.
        var summary = ""
        val phoneStatePerm = getString(R.string.permission_title_phone) + ", "
        val smsPerm = getString(R.string.permission_title_sms) + ", "
        val contactsPerm = getString(R.string.permission_title_contacts) + ", "
        val mediaPerm = getString(R.string.permission_title_media) + ", "
        val locPerm = getString(R.string.permission_title_location) + ", "
        val accountsPerm = getString(R.string.permission_title_accounts) + ", "
        val calendartPerm = getString(R.string.permission_title_calendar) + ", "
        // The phone title depends on the app manifest, not on the client options. The later lines
        // use context!!, so the fragment must be attached when this runs.
        if (AndroidDataUtils.hasPermissionInManifest(context, "android.permission.READ_PHONE_STATE")) summary += phoneStatePerm
        if (DataManager.getInstance(context!!).clientOptions.isEnableSMS) summary += smsPerm
        if (DataManager.getInstance(context!!).clientOptions.isEnableContact) summary += contactsPerm
        // Media is listed once even when both metadata flags are on; with gallery and media
        // enabled the summary still gains a single "<media title>, ".
        if (DataManager.getInstance(context!!).clientOptions.isEnableGalleryMetaData || DataManager.getInstance(context!!).clientOptions.isEnableMediaMetaData) summary += mediaPerm
        if (DataManager.getInstance(context!!).clientOptions.isEnableLocation) summary += locPerm
        if (DataManager.getInstance(context!!).clientOptions.isEnableAccountsInfo) summary += accountsPerm
        if (DataManager.getInstance(context!!).clientOptions.isEnableCalendarEvent) summary += calendartPerm
        return summary
    }

    override fun onClick(view: View) {
        // Clicks are dropped while the fragment is being removed or is detached, so the activity
        // never handles them then.
        if (!isRemoving && !isDetached) {
            (activity as MPermissionActivity).onClick(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
