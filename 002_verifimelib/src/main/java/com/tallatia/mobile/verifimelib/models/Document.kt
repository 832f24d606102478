/*
 * Holds one requested document: its identity, type, page bounds and the filenames captured for it,
 * each kept once, with completeness judged against the minimum page count.
 */
package com.tallatia.mobile.verifimelib.models

class Document (
    var _id : String,
    var label : String,
    var type : Int,
    var maxDocPage : Int,
    var minDocPage : Int,
    var isRequired : Boolean) {
    /**
     * Collected page files in insertion order; addDocument keeps each name at most once.
     */
    var filenames = arrayListOf<String>()

    constructor(_id: String, label : String, type : Int) : this(_id, label, type, 10, 1, false)
    constructor(_id: String, label : String) : this(_id, label, Constants.DOCUMENT_TYPE_DOCUMENT, 10, 1, false)
    constructor(_id: String, label : String, type : Int, isRequired: Boolean) : this(_id, label, type, 10, 1, isRequired)
    constructor(_id: String, label : String, isRequired: Boolean) : this(_id, label, Constants.DOCUMENT_TYPE_DOCUMENT, 10, 1, isRequired)

    /**
     * Returns the page count after the call, so adding a name already present gives back the
     * unchanged size.
     */
    fun addDocument(filename : String) : Int{
        if(!filenames.contains(filename)) {
            filenames.add(filename)
        }
        return filenames.size
    }

    /**
     * True once the filename count reaches minDocPage; with the default minimum of 1 one file
     * suffices, and a minimum of 0 is met with none.
     */
    fun isComplete() : Boolean {
        if(filenames.size >= minDocPage){
            return true
        }
        return false
    }
}
