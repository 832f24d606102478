/*
 * Checks that OnlineAutoCompleteTextView fills its adapter with server suggestions for typed text,
 * chosen by region, collection and version. Also checks that
 * HighlightingAutoCompleteAdapter.highlight marks every match in a suggestion.
 */
package com.tallatia.mobile.onboardingsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.tallatia.mobile.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineAutoCompleteTextViewTest {

    @Test
    public void typedTextBringsTheServersSuggestions() throws Exception {
        StandIn.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        OnlineAutoCompleteTextView city = new OnlineAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        city.region = "ph";
        city.collection = "cities";
        city.version = "v1";

        // Two quick edits are made; the two expected items are the suggestions for the last text,
        // Man.
        city.setText("Ma");
        city.setText("Man");
        long deadline = System.currentTimeMillis() + 20000;
        // Results are delivered through the main looper, so the test idles it until the adapter
        // has items or 20 seconds pass.
        while (city.adapter.getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, city.adapter.getCount());
        assertEquals("Manila", city.adapter.getItem(0));
        assertEquals("Mandaluyong", city.adapter.getItem(1));
    }

    @Test
    public void highlightMarksEachMatchIgnoringCaseAndAccents() {
        // Matching ignores case and accents, so jos finds José at 0 and the Jos of Josefina at 12,
        // each with one background span.
        Spanned text = (Spanned) HighlightingAutoCompleteAdapter.highlight("jos", "José Rizal, Josefina");
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(12, text.getSpanStart(spans[1]));
        // With no match the plain String comes back instead of a Spanned.
        assertTrue(HighlightingAutoCompleteAdapter.highlight("xyz", "Manila") instanceof String);
    }
}
