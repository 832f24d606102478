/*
 * Shows a title-less popup whose header color, preview button styling and title font come from the
 * shared OnboardingConfiguration theme. All inflating and styling happens in onCreate. The only
 * outward hook is the preview button's click listener, which a caller attaches through
 * setPreviewClickListener once the dialog has been created.
 */
package com.tallatia.mobile.onboardingsdk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatia.mobile.R;
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration;

public class PreviewDialog  extends Dialog {

    /**
     * Kept to reach the application context and the assets when styling views in onCreate.
     */
    private Activity activity;

    public Button previewButton;

    public PreviewDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_popupdialog);

        LinearLayout headerBg = findViewById(R.id.ll_popup_header_bg);
        // Color.parseColor throws IllegalArgumentException on a value it cannot parse, so the
        // theme's primary color must be in a form such as #RRGGBB.
        headerBg.setBackgroundColor(Color.parseColor(OnboardingConfiguration.Companion.getInstance().getTheme().getPrimary_color()));

        // Assigned only here, so previewButton is null until the dialog has been created, for
        // example by show().
        previewButton = findViewById(R.id.btn_preview);

        previewButton.setBackground(ButtonUtils.makeButtonBackgroundStateListDrawable(activity.getApplicationContext()));
        previewButton.setTextColor(ButtonUtils.makeButtonTextColorStateList(activity));

        TextView tvTitle = (TextView)findViewById(R.id.tv_preview_title);
        String typefaceString = OnboardingConfiguration.Companion.getInstance().getTheme().getFont();
        // An empty font string leaves the default typeface. A failed asset load is printed, and
        // the title keeps its default typeface too.
        if (!typefaceString.isEmpty()) {
            try {
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), typefaceString);
                tvTitle.setTypeface(tf);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setPreviewClickListener(View.OnClickListener listener) {
        // A call made before onCreate finds no button, and the listener is dropped rather than
        // stored, so attach it after the dialog is shown.
        if (previewButton != null) {
            previewButton.setOnClickListener(listener);
        }
    }

}
