/*
 * Constants naming the base URL of each backend for each environment. URLs containing %s are
 * String.format templates whose slot takes a region suffix such as "-eu", or an empty string for
 * none.
 */
package com.tallatia.mobile.core.http;

public class BaseUrlConfig {

    /**
     * Dev URLs have no %s slot, so a region passed to String.format leaves them unchanged.
     */
    public static final String BASEURL_DEV_AUTHORIZE = "https://authorize-api-dev.qa.example";
    public static final String BASEURL_DEV_BINARY = "https://bin-api-dev.qa.example";
    public static final String BASEURL_DEV_VERIFIME = "https://verifime-api-dev.qa.example";

    public static final String BASEURL_QA_AUTHORIZE = "https://authorize-api%s.qa.example";
    public static final String BASEURL_QA_BINARY = "https://bin-api%s.qa.example";
    /**
     * The QA and edge psychometrics URLs end with a slash and the prod one does not, which matters
     * when a path is appended.
     */
    public static final String BASEURL_QA_PSYCHOMETRICS = "https://psychometrics-api.qa.example/";
    public static final String BASEURL_QA_VERIFIME = "https://verifime-api.qa.example";
    public static final String BASEURL_QA_APIGATEWAY = "https://api-gateway.qa.example";

    public static final String BASEURL_PROD_AUTHORIZE = "https://authorize-api%s.prod.example";
    public static final String BASEURL_PROD_BINARY = "https://bin-api%s.prod.example";
    public static final String BASEURL_PROD_PSYCHOMETRICS = "https://psychometrics.prod.example";
    /**
     * In prod, VerifiMe also takes a region slot; its QA and edge URLs are fixed.
     */
    public static final String BASEURL_PROD_VERIFIME = "https://verifime-api%s.prod.example";
    public static final String BASEURL_PROD_APIGATEWAY = "https://gateway.prod.example";

    /**
     * Edge reuses the QA hosts for everything except the API gateway.
     */
    public static final String BASEURL_EDGE_AUTHORIZE = "https://authorize-api%s.qa.example";
    public static final String BASEURL_EDGE_BINARY = "https://bin-api%s.qa.example";
    public static final String BASEURL_EDGE_PSYCHOMETRICS = "https://psychometrics-api.qa.example/";
    public static final String BASEURL_EDGE_VERIFIME = "https://verifime-api.qa.example";
    public static final String BASEURL_EDGE_APIGATEWAY = "https://api-gateway-edge.prod.example";


    /**
     * These point at one fixed address over plain http, with one port per service and no region
     * slot.
     */
    public static final String BASEURL_DURANT_PSYCHOMETRICS = "http://203.0.113.10:8012";
    public static final String BASEURL_DURANT_VERIFIME = "http://203.0.113.10:8017";
    public static final String BASEURL_DURANT_APIGATEWAY = "http://203.0.113.10:8011";

}
