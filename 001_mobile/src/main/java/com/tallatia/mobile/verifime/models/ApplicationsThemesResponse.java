/*
 * Holds a theme response: a code, a logo and a theme whose style supplies three hex colour strings
 * with default values.
 */
package com.tallatia.mobile.verifime.models;

public class ApplicationsThemesResponse {
  public String code;
  public String logo = "";
  public Theme theme = new Theme();

  public static class Theme {

    public String code;
    /**
     * Unlike theme, style has no default, so it may be null and the colour defaults apply only
     * once a Style exists.
     */
    public Style style;
  }

  public static class Style {

    public String primary_color = "#3d7ab9";
    public String primary_dark_color = "#2d5a8e";
    public String accent_color = "#77dad4";
  }
}
