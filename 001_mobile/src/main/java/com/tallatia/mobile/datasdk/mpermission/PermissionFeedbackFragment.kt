/*
 * Shows a feedback form with four radio options, where the fourth unlocks a free-text field.
 * Clicks on the cancel and send buttons go to the host MPermissionActivity. The host is expected
 * to call submitFeedback, which turns the chosen option into an analytics event. The cast of the
 * host means the fragment can only live inside MPermissionActivity.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import com.tallatia.mobile.R
import com.tallatia.mobile.datasdk.core.analytics.ActionData
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker
import java.util.HashMap

class PermissionFeedbackFragment : Fragment(), View.OnClickListener {

    private var radioGroup: RadioGroup? = null
    private var otherFeedbackText: EditText? = null
    /**
     * Holds the checked radio button's view ID. It starts at -1 for no selection, which makes
     * submitFeedback fall through to its final else and return false.
     */
    private var selectedOption = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {

        // Inflate the layout for this fragment
        val activity = activity as MPermissionActivity
        // The layout comes from the third entry of the client's layout array. It must contain the
        // views looked up below, since casting a missing view to a non-null type throws.
        val layoutId = activity.clientOptions.customMPermissionLayout[2]
        val view = inflater.inflate(layoutId, container, false )
        radioGroup = view.findViewById(R.id.rgrp_feedback) as RadioGroup
        otherFeedbackText = view.findViewById(R.id.edt_otherfeedback) as EditText
        radioGroup!!.setOnCheckedChangeListener{ group, checkedId ->
            selectedOption = checkedId
            if(selectedOption == R.id.rbtn_feedback4){
                otherFeedbackText!!.visibility = View.VISIBLE
                otherFeedbackText!!.isEnabled = true
                otherFeedbackText!!.isCursorVisible = true
            }else {
                if(otherFeedbackText!!.text.length>0) {
                    otherFeedbackText!!.visibility = View.VISIBLE
                    otherFeedbackText!!.isEnabled = false
                }else {
                    otherFeedbackText!!.visibility = View.INVISIBLE
                }
            }
        }
        (view.findViewById(R.id.btn_perm_feedback_cancel) as Button)
                .setOnClickListener(this)
        (view.findViewById(R.id.btn_perm_feedback_send) as Button)
                .setOnClickListener(this)
        return view
    }

    /**
     * Returns true only after the event is tracked. It returns false when nothing is selected, or
     * when option 4 has no text.
     */
    fun submitFeedback(): Boolean{
        var actionData = ActionData("android_permission_feedback")
        if(selectedOption == R.id.rbtn_feedback4) {
            val feedback = otherFeedbackText!!.text.toString()
            actionData.setEventProperty("option","Others")
            actionData.setEventProperty("option_4","1")
            // The trim drops every character up to and including the space, so control characters
            // are removed too.
            actionData.setEventProperty("others", feedback.trim { it <= ' ' })
            // This check uses the untrimmed text. An empty entry returns before trackEvent, so the
            // properties set above are discarded.
            if (feedback.isEmpty())
                return false
        }else if(selectedOption == R.id.rbtn_feedback3) {
            actionData.setEventProperty("option","option_3")
            actionData.setEventProperty("option_3","1")
            actionData.setEventProperty("others", activity.getString(R.string.feedback3))
        }else if(selectedOption == R.id.rbtn_feedback2) {
            actionData.setEventProperty("option","option_2")
            actionData.setEventProperty("option_2","1")
            actionData.setEventProperty("others", activity.getString(R.string.feedback2))
        }else if(selectedOption == R.id.rbtn_feedback1) {
            actionData.setEventProperty("option","option_1")
            actionData.setEventProperty("option_1","1")
            actionData.setEventProperty("others", activity.getString(R.string.feedback1))
        }else
            return false

        AnalyticsTracker.trackEvent(actionData)

       return true
    }

    override fun onClick(view: View) {
        // Clicks that arrive while the fragment is being removed or is detached are ignored, so
        // the activity cast below is not reached then.
        if (isRemoving || isDetached)
            return

        val activity = activity as MPermissionActivity
        // The host tells cancel from send by the clicked view.
        activity.onClick(view)
    }

    private var cachedViews: HashMap<*, *>? = null

    fun clearViews() {
        if (null != cachedViews) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
