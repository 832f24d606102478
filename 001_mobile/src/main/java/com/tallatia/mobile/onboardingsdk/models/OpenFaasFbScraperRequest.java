/*
 * Scraper request with a document and a url, where visited is a single string rather than the list
 * that FbScrapeFaasRequestBody uses.
 */
package com.tallatia.mobile.onboardingsdk.models;

public class OpenFaasFbScraperRequest {
    public String visited;
    public String document;
    public String url;
}
