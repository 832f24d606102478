/*
 * Gson model of mobile view settings: a translation identifier and three color strings, read from
 * snake_case JSON keys into private fields exposed by plain getters and setters. Each value is
 * kept as the raw string from the JSON; no parsing, format check or default is applied in this
 * class, and a key missing from the JSON leaves its field null.
 */
package com.tallatia.mobile.onboardingsdk.models.partnerscript;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileViewConfig {

    @SerializedName("translation_id")
    @Expose
    private String translationId;

    @SerializedName("primary_dark_color")
    @Expose
    private String primaryDarkColor;

    /**
     * Like the other colors, kept as given, so a value such as "#FF0000" is returned unchanged by
     * the getter.
     */
    @SerializedName("primary_color")
    @Expose
    private String primaryColor;

    @SerializedName("accent_color")
    @Expose
    private String accentColor;

    public String getTranslationId() {
        return translationId;
    }

    public void setTranslationId(String translationId) {
        this.translationId = translationId;
    }

    public String getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public void setPrimaryDarkColor(String primaryDarkColor) {
        this.primaryDarkColor = primaryDarkColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }
}
