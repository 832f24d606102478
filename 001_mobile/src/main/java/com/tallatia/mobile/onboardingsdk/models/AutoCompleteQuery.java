/*
 * Holds the region, collection, version and typed text of one autocomplete request. Every field is
 * set once in the constructor.
 */
package com.tallatia.mobile.onboardingsdk.models;

/**
 * One autocomplete request: the suggestion collection to ask and the typed text.
 */
public class AutoCompleteQuery {

    /**
     * All four fields are final, so a query cannot change after it is built.
     */
    private final String region;
    private final String collection;
    private final String version;
    private final String query;

    public AutoCompleteQuery(String region, String collection, String version, String query) {
        this.region = region;
        this.collection = collection;
        this.version = version;
        this.query = query;
    }

    public String getRegion() {
        return region;
    }

    public String getCollection() {
        return collection;
    }

    public String getVersion() {
        return version;
    }

    public String getQuery() {
        return query;
    }
}
