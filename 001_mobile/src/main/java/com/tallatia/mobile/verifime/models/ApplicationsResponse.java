/*
 * Holds an application's descriptive settings: partner details, logo, language, contact and policy
 * links, and a flag with an id for mobile data collection.
 */
package com.tallatia.mobile.verifime.models;

public class ApplicationsResponse {
  public String code;
  public String description;
  public String language;
  public String partner_script_id;
  public String partner_name;
  public String logo;
  public String contact_us;
  public String privacy_policy_url;
  public String terms_and_conditions_url;
  /**
   * Defaults to false, so data collection stays off unless set.
   */
  public boolean enableDataCollection = false;
  public String mobile_data_collection_psid;
}
