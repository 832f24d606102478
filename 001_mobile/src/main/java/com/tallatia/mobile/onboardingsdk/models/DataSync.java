package com.tallatia.mobile.onboardingsdk.models;

/**
 * Body of the data-sync post; nothing sets its content.
 */
public class DataSync {
}
