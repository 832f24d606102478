package com.tallatia.mobile.verifimelib.models

/**
 * File Name : VerifiMeDocumentFile
 *
 * Description : Class that encapsulate the document file
 *
 */
class VerifiMeDocumentFile {
    /**
     * Plain holder with no checks; every field starts as an empty string.
     */
    var docTypeId = ""
    var applicationCode = ""
    var applicationId = ""
    var partnerScriptId = ""
    var documentGroup = ""
    var documentName = ""
    var filename = ""
    var filetype = ""
    var lenddosdkVersion : String = ""
}
