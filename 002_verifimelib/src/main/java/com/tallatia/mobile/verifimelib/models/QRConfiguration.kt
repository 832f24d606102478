/*
 * Holds a nullable application code that starts as null.
 */
package com.tallatia.mobile.verifimelib.models

class QRConfiguration {

    var application_code: String? = null

}
