/*
 * Checks how the Timed widgets record value changes and how they validate. Each widget is built
 * from layout-style attributes. It records every change as a beginning and ending value with a
 * timestamp, and exposes that record as JSON. FormFillingAnalytics, a singleton obtained through
 * getInstance and persisted in shared preferences, collects those records.
 */
package com.tallatia.mobile.core.uiwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallatia.mobile.R;
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimedWidgetsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light);

    /** The attributes a layout gives a widget. */
    private static AttributeSet xml(String title, boolean validation) {
        // Form-filling analytics is always on here; only validation varies with the argument.
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.analyticsKeyTitle, title)
                .addAttribute(R.attr.enableFormFillingAnalytics, "true")
                .addAttribute(R.attr.enableValidation, String.valueOf(validation))
                .build();
    }

    /**
     * Renders the record as begin>end pairs separated by spaces, and fails if any step lacks a
     * positive timestamp.
     */
    private static String steps(TimedWidgets widget) {
        StringBuilder steps = new StringBuilder();
        for (com.google.gson.JsonElement item : widget.getFormFillingAnalyticsDataValue().getAsJsonArray("analytics_data_value")) {
            JsonObject step = item.getAsJsonObject();
            assertTrue(step.get("timestamp").getAsLong() > 0);
            steps.append(step.get("beginning_value").getAsString()).append(">").append(step.get("ending_value").getAsString()).append(" ");
        }
        return steps.toString().trim();
    }

    @Test
    public void widgetsRecordValuesKeptByFormFillingAnalytics() {
        TimedEditText city = new TimedEditText(context, xml("city", false));
        city.setText("Ma");
        city.append("nila");
        // From empty, setText records >Ma. append then records the whole new text, Ma>Manila, not
        // just the added part.
        assertEquals(">Ma Ma>Manila", steps(city));
        assertEquals("EditText", city.getFormFillingAnalyticsDataValue().get("analytics_data_type").getAsString());

        TimedAutoCompleteTextView province = new TimedAutoCompleteTextView(context, xml("province", false));
        province.setText("Cebu");
        assertEquals(">Cebu", steps(province));

        TimedRadioButton agree = new TimedRadioButton(context, xml("agree", false));
        agree.setChecked(true);
        // A radio button starts unchecked, so checking it records false>true.
        assertEquals("false>true", steps(agree));

        TimedSeekbar amount = new TimedSeekbar(context, xml("amount", false));
        amount.setProgress(40);
        amount.setProgress(55);
        // Progress starts at 0, so two moves give 0>40 then 40>55.
        assertEquals("0>40 40>55", steps(amount));

        FormFillingAnalytics analytics = FormFillingAnalytics.Companion.getInstance(context);
        // The analytics singleton outlives each test, so it is reset before counting.
        analytics.reset();
        analytics.add(city.getFormFillingAnalyticsDataValue());
        analytics.add(amount.getFormFillingAnalyticsDataValue());
        JsonArray kept = FormFillingAnalytics.Companion.getInstance(context).getFormFillingAnalytics();
        assertEquals(2, kept.size());
        // The kept list is persisted under a key with the same name as its preferences file.
        String stored = context.getSharedPreferences("pref_formfilling", Context.MODE_PRIVATE).getString("pref_formfilling", null);
        assertTrue(stored.contains("\"analytics_data_key\":\"amount\""));
        analytics.reset();
        assertEquals(0, FormFillingAnalytics.Companion.getInstance(context).getFormFillingAnalytics().size());
    }

    @Test
    public void mandatoryFieldAndValidationRules() {
        TimedEditText name = new TimedEditText(context, xml("name", true));
        name.setMandatory(true);
        // With validation enabled and the field mandatory, empty text fails and sets an error on
        // the widget.
        assertFalse(name.validate());
        assertNotNull(name.getError());

        name.setText("Ana");
        name.setupValidationRuleSet(() -> name.getText().length() > 3);
        // The custom rule needs more than 3 characters: Ana has 3 and fails, Analyn has 6 and
        // passes.
        assertFalse(name.validate());
        name.append("lyn");
        assertTrue(name.validate());

        TimedEditText free = new TimedEditText(context, xml("free", false));
        free.setText("anything");
        // Validating a widget built without enableValidation throws instead of returning a result.
        assertThrows(UnsupportedOperationException.class, free::validate);
    }
}
