/*
 * Holds a document id, a name and a list of translated parts. Every string defaults to empty and
 * the list is created empty, so no field starts null.
 */
package com.tallatia.mobile.onboardingsdk.models;

import java.util.ArrayList;
import java.util.List;

public class DocumentsQueryParamBase64 {

    public List<Parts> parts;
    public String id = "";
    public String name = "";

    public DocumentsQueryParamBase64() {
        parts = new ArrayList<>();
    }

    public static class Parts{
        public String translation_key = "";
        public String translation = "";
    }
}
