/*
 * Gson model for partner theming: a template, whose theme config holds background and font colors,
 * and a mobile view config with a translation id and three colors. Fields are private and reached
 * only through getters and setters.
 */
package com.tallatia.mobile.onboardingsdk.models.partnerscript;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

    @SerializedName("template")
    @Expose
    private Template template;

    @SerializedName("mobile_view_config")
    @Expose
    private MobileViewConfig mobileViewConfig;

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public MobileViewConfig getMobileViewConfig() {
        return mobileViewConfig;
    }

    public void setMobileViewConfig(MobileViewConfig mobileViewConfig) {
        this.mobileViewConfig = mobileViewConfig;
    }
}
