/*
 * Plain data holders for an attachments response: a named list of document groups, each listing
 * its accepted document types and optional submission count limits.
 */
package com.tallatia.mobile.verifime.models;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ApplicationsAttachmentsResponse {
  public String name;
  /**
   * Starts as an empty list, so readers get an empty list, not null, unless it is replaced.
   */
  public ArrayList<Attachment> document_groups = new ArrayList<>();

  public static class Attachment {

    public String name;
    public ArrayList<DocumentTypes> document_types = new ArrayList<>();
    /**
     * No default is set here, unlike document_types, so options may be null.
     */
    public Option options;
  }

  public static class DocumentTypes {

    public String _id;
    public String country_code;
    public boolean is_required;
    public String name;
    public String translation_key;
    /**
     * Kept as a raw JSON object, so this class fixes none of its structure.
     */
    public JsonObject verification_type;

  }

  public static class Option {

    public int len_submissions;
    public int min_submissions;
    public int max_submissions;
  }
}
