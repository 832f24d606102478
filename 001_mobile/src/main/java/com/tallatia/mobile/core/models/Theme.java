/*
 * Supplies the SDK's primary-dark and accent colours.
 */
package com.tallatia.mobile.core.models;

import com.tallatia.mobile.R;

/**
 * Colors of the SDK's screens, as color resource ids.
 */
public class Theme {

    /**
     * These hold resource ids, not colour values, so they must be resolved through a Context
     * before use.
     */
    private int colorPrimaryDark = R.color.colorPrimaryDark;
    private int colorAccent = R.color.colorAccent;

    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public int getColorAccent() {
        return colorAccent;
    }
}
