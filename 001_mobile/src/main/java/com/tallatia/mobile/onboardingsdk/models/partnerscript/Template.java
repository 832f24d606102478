/*
 * Gson model wrapping one nested theme config read from "theme_config", with a getter and setter
 * for it.
 */
package com.tallatia.mobile.onboardingsdk.models.partnerscript;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Template {

    @SerializedName("theme_config")
    @Expose
    private ThemeConfig themeConfig;

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }
}
