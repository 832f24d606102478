package com.tallatia.mobile.verifime.models

class DocumentGroup {
    var label: String = ""
    var documentList: ArrayList<Document> = ArrayList<Document>()
    /**
     * Defaults to 1 when the label-only constructor is used. Values below 1 make the group
     * optional.
     */
    var minDocumentsRequired: Int = 1

    constructor(label: String, minDocumentsRequired: Int) {
        this.label = label
        this.minDocumentsRequired = minDocumentsRequired
    }

    constructor(label: String) {
        this.label = label
    }

    fun addDocument(document: Document) {
        this.documentList.add(document)
    }
    
    /**
     * Throws NoSuchElementException when no document has this label.
     */
    fun getDocument(documentLabel: String): Document {
        return this.documentList.first { it.label == documentLabel }
    }

    // Convenience functions


    fun isComplete(): Boolean {
        // check the number of documents in the document group that are "complete".
        // complete mean that the number of uploaded images is >= minPages for each document
        var documentsRequiredDone = 0
        // A document with minDocPage 2 counts once it has two or more filenames.
        for (doc in documentList) {
            if (doc.filenames.size >= doc.minDocPage) {
                documentsRequiredDone++
            }
        }
        // Complete when more documents are done than required, or exactly the
        // required number when at least one document is required.
        return (documentsRequiredDone > minDocumentsRequired)
                || ((documentsRequiredDone == minDocumentsRequired) && (minDocumentsRequired > 0))
    }

    /**
     * An optional group still reports isComplete false until at least one document reaches its
     * minDocPage.
     */
    fun isOptional(): Boolean {
        return (this.minDocumentsRequired < 1)
    }
}
