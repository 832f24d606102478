/*
 * Keeps one shared Style in a static field, which getThemeColors returns as stored.
 */
package com.tallatia.mobile.verifime.models;

public class VerifiMeThemes {

  public static final String TAG = "VerifiMeThemes";
  /**
   * Null until some code assigns it, and getThemeColors returns null in that case.
   */
  public static ApplicationsThemesResponse.Style styles;

  public static ApplicationsThemesResponse.Style getThemeColors() {
    return styles;
  }

}
