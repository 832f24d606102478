/*
 * Groups alternative documents and decides whether enough of them are complete, counting a
 * document as complete when its filenames reach its minDocPage.
 */
package com.tallatia.mobile.verifimelib.models

class DocumentGroup @JvmOverloads constructor(var label: String, var minDocumentsRequired: Int = 1) {
    var documentList = arrayListOf<Document>()

    fun addDocument(document: Document) {
        documentList.add(document)
    }

    /**
     * Returns the first document with this label and throws if none has it.
     */
    fun getDocument(documentLabel : String) : Document {
        return documentList.first { it.label == documentLabel }
    }

    fun isComplete() : Boolean {
        var isComplete = false
        var completedDocuments = 0
        documentList.forEach {
            if(it.filenames.size >= it.minDocPage) {
                completedDocuments++
            }
        }

        // With minDocumentsRequired 0, zero completed documents give false, while one completed
        // document gives true through this branch.
        if(completedDocuments > minDocumentsRequired) {
            isComplete = true
        } else if (completedDocuments == minDocumentsRequired) {
            if(minDocumentsRequired > 0) {
                isComplete = true
            }
        }

        return isComplete
    }

    /**
     * True exactly when minDocumentsRequired is zero or negative.
     */
    fun isOptional() : Boolean {
        return minDocumentsRequired < 1
    }

}
