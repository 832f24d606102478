/*
 * Shared request codes, one result key and three document type codes; DOCUMENT_TYPE_DOCUMENT
 * equals the default type of Document.
 */
package com.tallatia.mobile.verifime.models

object Constants {
    const val REQUEST_CODE_APPLICATION_FORM = 1562
    const val REQUEST_CODE_UPLOAD_DOCUMENTS = 1563
    const val REQUEST_CODE_ONBOARDING_COMPLETE = 1564

    const val REQUEST_DATA_APPLICATION_FORM_ISVALIDATED = "request_data_application_form_isvalidated"

    const val DOCUMENT_TYPE_DOCUMENT: Int = 1000
    const val DOCUMENT_TYPE_SELFIE: Int = 1001
    const val DOCUMENT_TYPE_SIGNATURE: Int = 1002
}
