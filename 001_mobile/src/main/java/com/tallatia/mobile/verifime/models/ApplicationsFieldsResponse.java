/*
 * Data holders for a fields response: a code plus a form of fields, each marked required or not
 * and carrying validation rules of type, regex and numeric bounds.
 */
package com.tallatia.mobile.verifime.models;

import java.util.ArrayList;

public class ApplicationsFieldsResponse {
    public String code;
    public ArrayList<Field> verification_form = new ArrayList();

    public static class Field {

        public String code;
        /**
         * Defaults to an empty Rules, so rules is non-null unless replaced, with min and max
         * starting at 0.
         */
        public Rules rules = new Rules();
        public boolean is_required;
    }

    public static class Rules {

        public String type;
        public String regex;
        public int min;
        public int max;
    }
}
