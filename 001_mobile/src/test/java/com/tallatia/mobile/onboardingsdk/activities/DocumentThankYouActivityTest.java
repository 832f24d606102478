/*
 * Opens two onboarding screens under Robolectric without intent extras. The document thank-you
 * screen must show its title, and its button must finish it with RESULT_OK. The permissions screen
 * must open without finishing at once.
 */
package com.tallatia.mobile.onboardingsdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.tallatia.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentThankYouActivityTest {

    @Test
    public void thankYouShowsItsTextsAndDoneFinishesWithOk() {
        DocumentThankYouActivity activity = Robolectric.buildActivity(DocumentThankYouActivity.class).setup().get();
        assertEquals("Thank you!", ((TextView) activity.findViewById(R.id.tv_thankyou_title_document)).getText().toString());
        assertFalse(activity.isFinishing());
        // Finishing is checked both before and after the click, which shows that the button itself
        // causes the finish and sets the result code.
        activity.findViewById(R.id.btn_thankyou_document).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void onboardingPermissionsScreenOpens() {
        OnboardingPermissionsActivity activity = Robolectric.buildActivity(OnboardingPermissionsActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
