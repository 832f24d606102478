/*
 * Builds the thank-you screen of the selfie flow and styles it from OnboardingConfiguration. The
 * button hands control back to the hosting SelfieOnlyActivity: it opens the preview in preview
 * mode, otherwise it goes to the next step. A configured asset font is set on the button and both
 * text views, and the logo is tinted with the theme's primary color. On every resume the host
 * toolbar is removed from layout and the system UI flags are reset.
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

class ThankYouFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_thankyou, container, false)
        var button: Button =
            view.findViewById<Button>(R.id.btn_thankyou_selfie) as Button


        button.setOnClickListener {
            // The cast throws ClassCastException if any other activity hosts this fragment.
            val mionboardingActivity = activity as SelfieOnlyActivity
            if (mionboardingActivity.isPreviewMode) {
                mionboardingActivity.openPreview()
            } else {
                mionboardingActivity.goToNextStep()
            }
        }

        val config = OnboardingConfiguration.getInstance()
        val font = config.theme.font
        // An empty font name keeps the default typefaces, and a missing or unreadable asset is
        // caught and logged, so the screen still appears unstyled.
        if (font.isNotEmpty()) {
        try {
        val tf: Typeface =  Typeface.createFromAsset(
            activity?.getAssets(),
            font
        );
            view.findViewById<Button>(R.id.btn_thankyou_selfie).setTypeface(tf)
            view.findViewById<TextView>(R.id.tv_thankyou_title_selfie).setTypeface(tf)
            view.findViewById<TextView>(R.id.tv_thankyou_caption_selfie).setTypeface(tf)
        } catch ( e: java.lang.Exception) {

            e.printStackTrace()

        }
        }

        // Color.parseColor throws IllegalArgumentException for a malformed color string, and
        // nothing here catches it.
        val primaryColor = OnboardingConfiguration.getInstance().theme.primary_color

        (view.findViewById<ImageView>(R.id.img_thankyou_document_logo) as ImageView). setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.MULTIPLY)

        button = view.findViewById<Button>(R.id.btn_thankyou_selfie) as Button

        button.background =
            ButtonUtils.makeButtonBackground(
                activity
                    ?.getApplicationContext()!!
            )

        return view
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val mSelfieOnlyActivity =
            activity as SelfieOnlyActivity
        mSelfieOnlyActivity.findViewById<Toolbar>(R.id.toolbar).visibility =
            View.GONE
        // Setting zero clears every systemUiVisibility flag, so any fullscreen flag set by an
        // earlier screen no longer applies.
        mSelfieOnlyActivity.window!!.decorView.systemUiVisibility = 0
    }
}
