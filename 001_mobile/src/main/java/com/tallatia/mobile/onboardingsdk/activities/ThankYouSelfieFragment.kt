/*
 * Builds the closing screen of a selfie step and decides where the flow goes when its button is
 * pressed. The button asks the hosting LivenessActivity whether documents follow, then either
 * uploads the onboarding step or finishes with success. The theme's font, primary colour and
 * button background are applied when the view is created, and onResume hides the host toolbar and
 * clears system UI flags.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration

class ThankYouSelfieFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_thankyou, container, false)

        view.findViewById<Button>(R.id.btn_thankyou_selfie).setOnClickListener(View.OnClickListener{
            // The host is cast to LivenessActivity on each press, and any result of hasDocuments
            // other than true takes the success branch.
            if ((activity as LivenessActivity).hasDocuments() == true) {
                // Has documents
                (activity as LivenessActivity).uploadOnboardingStep()
            }
            else {
                // Success
                (activity as LivenessActivity).finishWithSuccess()
            }
        })

        // Set font
        val font = OnboardingConfiguration.getInstance().theme.font
        if (font.isNotEmpty()) {
            try {
                // A font name that cannot be loaded from assets is caught and printed, leaving the
                // views' typefaces as they were.
                val customTypeface = Typeface.createFromAsset(activity?.assets, font)
                view.findViewById<Button>(R.id.btn_thankyou_selfie).typeface = customTypeface
                view.findViewById<TextView>(R.id.tv_thankyou_title_selfie).typeface = customTypeface
                view.findViewById<TextView>(R.id.tv_thankyou_caption_selfie).typeface = customTypeface
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Set main ImageView
        val img = view.findViewById<ImageView>(R.id.img_thankyou_document_logo)
        // MULTIPLY blends the theme's primary colour with the logo's own pixels instead of
        // painting over them.
        img.setColorFilter(
                Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_color),
                PorterDuff.Mode.MULTIPLY)

        // Set button
        val btnProceed = view.findViewById<Button>(R.id.btn_thankyou_selfie)
        btnProceed.background = ButtonUtils.makeButtonBackground(activity?.applicationContext!!)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the toolbar stays hidden and system UI flags are reset to none
        // even if the host changed them meanwhile.
        activity?.findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.GONE

        // Clear system UI flags
        activity?.window!!.decorView.systemUiVisibility = 0
    }
}
