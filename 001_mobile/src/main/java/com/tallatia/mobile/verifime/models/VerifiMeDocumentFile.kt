/*
 * Holds metadata for one document file as mutable strings, each empty until a caller assigns it;
 * there is no logic.
 */
package com.tallatia.mobile.verifime.models

class VerifiMeDocumentFile {

    var docTypeId : String = ""
    var applicationCode : String = ""
    var applicationId : String = ""
    var partnerScriptId : String = ""
    var documentGroup : String = ""
    var documentName : String = ""
    var filename : String = ""
    var filetype : String = ""
    var lenddosdkVersion : String = ""
}
