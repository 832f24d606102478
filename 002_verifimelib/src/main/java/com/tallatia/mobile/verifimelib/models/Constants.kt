/*
 * Shared integer codes for document kinds and request results, plus one string key for passing
 * form validation state.
 */
package com.tallatia.mobile.verifimelib.models

object Constants {

    const val DOCUMENT_TYPE_DOCUMENT = 1000
    const val DOCUMENT_TYPE_SELFIE = 1001
    const val DOCUMENT_TYPE_SIGNATURE = 1002
    
    /**
     * The three request codes are distinct from each other and from the document type codes.
     */
    const val REQUEST_CODE_APPLICATION_FORM = 1562
    const val REQUEST_CODE_UPLOAD_DOCUMENTS = 1563
    const val REQUEST_CODE_ONBOARDING_COMPLETE = 1564

    const val REQUEST_DATA_APPLICATION_FORM_ISVALIDATED = "request_data_application_form_isvalidated"
}
