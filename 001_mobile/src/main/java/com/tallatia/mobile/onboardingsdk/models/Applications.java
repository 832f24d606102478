/*
 * Plain data model of an application's configuration: partner details, links, a theme,
 * verification form rules and groups of accepted document types, each nested as an inner class.
 * The constructors pre-create the lists and the theme, so callers can iterate or add without null
 * checks. Scalar fields stay null or at their defaults until filled.
 */
package com.tallatia.mobile.onboardingsdk.models;

import java.util.ArrayList;

public class Applications {

    public String partner_name;
    public String partner_script_id;
    public String logo;
    public String code;
    public String privacy_policy_url;
    public String terms_and_conditions_url;
    public String contact_us;
    public String description;
    public boolean enableDataCollection = false;
    public Theme theme;
    public ArrayList<VerificationForm> verification_form;
    public ArrayList<DocumentGroup> document_groups;
    public String language;

    public Applications() {
        verification_form = new ArrayList<>();
        theme = new Theme();
        document_groups = new ArrayList<>();
    }

    /**
     * The nested types are non-static inner classes, so creating one in code needs an enclosing
     * instance, as in app.new VerificationForm().
     */
    public class VerificationForm {
        public String code;
        public boolean is_required;
        public Rules rules;

        public VerificationForm() {
            rules = new Rules();
        }

        /**
         * Holds the constraints for one form field. When not filled, min and max are 0 and regex
         * is null.
         */
        public class Rules {
            public String type;
            public int min;
            public int max;
            public String regex;
        }
    }

    public class Theme {
        public String code;
        /**
         * Theme does not create style, so style is null until assigned, even though Applications
         * always creates a Theme.
         */
        public Style style;

        public class Style {
            /**
             * These hex color defaults apply whenever a Style is constructed.
             */
            public String primary_dark_color = "#2d5a8e";
            public String primary_color = "#3d7ab9";
            public String accent_color = "#77dad4";

        }
    }

    public class DocumentGroup {

        public String name;
        public Options options;
        public ArrayList<DocumentType> document_types;
        public String _id;

        public DocumentGroup(){
            document_types = new ArrayList<>();
        }

        public class Options {
            /**
             * All three counts start at 1 rather than 0.
             */
            public int min_submissions = 1;
            public int max_submissions = 1;
            public int len_submissions = 1;
        }

        public class DocumentType {
            public String country_code;
            public boolean has_face;
            public boolean has_signature;
            public String _id;
            public boolean is_video;
            public boolean is_id;
            public String name;
            public String translation_key;
            public ArrayList<Part> parts;
            public ArrayList<String> document_fields;

            public DocumentType() {
                parts = new ArrayList<>();
                document_fields = new ArrayList<>();
            }

            public class Part {
                public String translation_key;
                public String translation;
            }
        }
    }
}
