/*
 * Shows the permission feedback form and sends the chosen answer as an analytics event. onAttach
 * applies any forced locale before attaching, onCreateView inflates the host's feedback layout and
 * records each radio choice in selectedOption, and submitFeedback turns that choice into an
 * ActionData and tracks it. Button clicks are handed to the host MPermissionActivity, so this
 * fragment must be hosted by it.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreInfo
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.datasdk.DataManager
import com.tallatia.mobile.datasdk.core.analytics.ActionData
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker

class FeedbackFragment : Fragment(), View.OnClickListener {
    /**
     * Both views are set in onCreateView and read with !!, so they may only be used after the view
     * has been created.
     */
    private var feedbackRadioGroup: RadioGroup? = null
    private var otherFeedbackEdit: EditText? = null
    /**
     * -1 means nothing is chosen yet; submitFeedback returns false for any value that matches none
     * of the four buttons.
     */
    private var selectedOption = -1

    override fun onAttach(context: Context) {
        var context = context
        val clientOptions = DataManager.getInstance(context).clientOptions
        // Reassigns context so that super.onAttach receives the locale-wrapped context; an empty
        // forcedLocale keeps the original one.
        if (clientOptions.forcedLocale.length > 0) {
            context = TallatiaCoreUtils.changeLocale(context, DataManager.getInstance(context).clientOptions.forcedLocale)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity
        // The cast throws ClassCastException under any other host, and index 2 requires
        // customMPermissionLayout to hold at least three layouts.
        val clientOptions = (activity as MPermissionActivity).clientOptions
        val view = inflater.inflate(clientOptions.customMPermissionLayout[2], container, false)
        feedbackRadioGroup = view.findViewById<RadioGroup>(R.id.rgrp_feedback)
        otherFeedbackEdit = view.findViewById<EditText>(R.id.edt_otherfeedback)
        feedbackRadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            selectedOption = checkedId
            if (checkedId == R.id.rbtn_feedback4) {
                otherFeedbackEdit!!.setVisibility(View.VISIBLE)
                otherFeedbackEdit!!.setEnabled(true)
                otherFeedbackEdit!!.isCursorVisible = true
            } else {
                // When the user leaves the "other" option after typing, the field stays visible
                // but disabled so the text remains shown; an empty field is hidden, and INVISIBLE
                // keeps its space in the layout.
                if (otherFeedbackEdit!!.length() > 0) {
                    otherFeedbackEdit!!.setVisibility(View.VISIBLE)
                    otherFeedbackEdit!!.setEnabled(false)
                } else {
                    otherFeedbackEdit!!.setVisibility(View.INVISIBLE)
                }
            }
        }
        view.findViewById<Button>(R.id.btn_perm_feedback_cancel).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_perm_feedback_send).setOnClickListener(this)
        return view
    }

    /**
     * Returns true only after the event is tracked. It returns false when no option is chosen or
     * when "other" has no text. Options 1 to 3 each send their option name, a "1" flag and their
     * label string under "others".
     */
    fun submitFeedback(): Boolean {
        val actionData = ActionData("android_permission_feedback")
        if (selectedOption == R.id.rbtn_feedback4) {
            val s = otherFeedbackEdit!!.text.toString()
            actionData.setEventProperty("option", "Others")
            actionData.setEventProperty("option_4", "1")
            actionData.setEventProperty("others", s.trim { it <= ' ' })
            // The properties above are already set, but returning false here discards actionData
            // without sending it.
            if (s.length == 0) {
                return false
            }
        } else if (selectedOption == R.id.rbtn_feedback3) {
            actionData.setEventProperty("option", "option_3")
            actionData.setEventProperty("option_3", "1")
            actionData.setEventProperty("others", getActivity()!!.getString(R.string.feedback3))
        } else if (selectedOption == R.id.rbtn_feedback2) {
            actionData.setEventProperty("option", "option_2")
            actionData.setEventProperty("option_2", "1")
            actionData.setEventProperty("others", getActivity()!!.getString(R.string.feedback2))
        } else if (selectedOption == R.id.rbtn_feedback1) {
            actionData.setEventProperty("option", "option_1")
            actionData.setEventProperty("option_1", "1")
            actionData.setEventProperty("others", getActivity()!!.getString(R.string.feedback1))
        } else {
            return false
        }
        // The event is tracked with the application context and the script id from core info.
        AnalyticsTracker.getInstance().trackEvent(getActivity()!!
                .getApplicationContext(), actionData, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DATA_PARTNER_SCRIPT_ID))
        return true
    }

    override fun onClick(view: View) {
        // Ignores clicks that arrive while the fragment is being removed or is detached.
        if (!isRemoving && !isDetached) {
            (activity as MPermissionActivity).onClick(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
