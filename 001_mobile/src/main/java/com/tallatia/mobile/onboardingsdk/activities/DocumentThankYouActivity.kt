/*
 * Shows a themed confirmation screen: it colours the status bar and logo with the configured
 * primary colour, applies an optional asset font, reports success to the caller and closes when
 * its button is tapped.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.tallatia.mobile.R
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration

class DocumentThankYouActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_thank_you)

        // The status bar colour setter exists only from Lollipop, and the translucent flag must be
        // cleared for that colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The configured primary colour must be a string Color.parseColor accepts, or it
            // throws here.
            window.statusBarColor = Color.parseColor(OnboardingConfiguration.instance.theme.primary_color)
        }

        // The result is set before any user action, so leaving by Back also returns RESULT_OK.
        setResult(android.app.Activity.RESULT_OK)

        val fontAsset = OnboardingConfiguration.instance.theme.font
        // An empty font name keeps the default typeface; a font that fails to load is only logged.
        if (fontAsset.isNotEmpty()) {
            try {
                val typeface = Typeface.createFromAsset(assets, fontAsset)
                findViewById<TextView>(R.id.tv_thankyou_caption_document).typeface = typeface
                findViewById<TextView>(R.id.tv_thankyou_title_document).typeface = typeface
                findViewById<Button>(R.id.btn_thankyou_document).typeface = typeface
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
        // MULTIPLY tints the logo by scaling its pixels with the primary colour.
        findViewById<ImageView>(R.id.img_thankyou_document_logo).setColorFilter(
            Color.parseColor(
                OnboardingConfiguration.instance.theme.primary_color
            ), PorterDuff.Mode.MULTIPLY
        )
        val btnDone = findViewById<Button>(R.id.btn_thankyou_document)
        btnDone.background = ButtonUtils.getButtonBackground(applicationContext)
        findViewById<Button>(R.id.btn_thankyou_document).setOnClickListener {
            finish()
        }
    }
}
