/*
 * Gson model of theme color strings for header, panel and body backgrounds and for the font.
 * Unlike the other models these JSON keys are camelCase, so each SerializedName value must match
 * that exact spelling or Gson leaves the field null. Values are kept as raw strings.
 */
package com.tallatia.mobile.onboardingsdk.models.partnerscript;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeConfig {

    @SerializedName("headerBackground")
    @Expose
    private String headerBackground;


    @SerializedName("panelBackground")
    @Expose
    private String panelBackground;


    @SerializedName("bodyBackground")
    @Expose
    private String bodyBackground;


    @SerializedName("fontColor")
    @Expose
    private String fontColor;

    public String getHeaderBackground() {
        return headerBackground;
    }

    public void setHeaderBackground(String headerBackground) {
        this.headerBackground = headerBackground;
    }

    public String getPanelBackground() {
        return panelBackground;
    }

    public void setPanelBackground(String panelBackground) {
        this.panelBackground = panelBackground;
    }

    public String getBodyBackground() {
        return bodyBackground;
    }

    public void setBodyBackground(String bodyBackground) {
        this.bodyBackground = bodyBackground;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}
