/*
 * Request body with a document, a url and a visited list that starts empty.
 */
package com.tallatia.mobile.onboardingsdk.models;

import java.util.ArrayList;

public class FbScrapeFaasRequestBody {
    public String document;
    public String url;
    public ArrayList<String> visited = new ArrayList<>();
}
