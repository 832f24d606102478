/*
 * Describes one requested document and collects the filenames of its captured pages. Each
 * constructor sets only the fields it takes, and the rest keep their defaults: type 1000, pages 1
 * to 10, not required. addDocument grows the same filenames list that isComplete counts, so
 * completeness depends only on how many distinct names were added.
 */
package com.tallatia.mobile.verifime.models

class Document {
    var _id: String = ""
    var label: String = ""
    var type: Int = 1000
    var filenames: ArrayList<String> = ArrayList<String>()
    var maxDocPage: Int = 10
    var minDocPage: Int = 1
    var isRequired: Boolean = false

    @JvmOverloads constructor(_id: String, label: String, type: Int, maxDocPage: Int, minDocPage: Int, isRequired: Boolean) {
        this._id = _id
        this.label = label
        this.type = type
        this.maxDocPage = maxDocPage
        this.minDocPage = minDocPage
        this.isRequired = isRequired
    }

    @JvmOverloads constructor(_id: String, label: String, type: Int) {
        this._id = _id
        this.label = label
        this.type = type
    }

    @JvmOverloads constructor(_id: String, label: String) {
        this._id = _id
        this.label = label
    }

    @JvmOverloads constructor(_id: String, label: String, type: Int, isRequired: Boolean) {
        this._id = _id
        this.label = label
        this.isRequired = isRequired
        this.type = type
    }

    @JvmOverloads constructor(_id: String, label: String, isRequired: Boolean) {
        this._id = _id
        this.label = label
        this.isRequired = isRequired
    }

    /**
     * Duplicate names are ignored, so adding "a.jpg" twice returns 1 both times; maxDocPage is not
     * checked here.
     */
    @JvmOverloads fun addDocument(filename: String): Int {
        if (!filenames.contains(filename)) {
            filenames.add(filename)
        }
        return filenames.size
    }

    @JvmOverloads fun isComplete(): Boolean {
        return filenames.size >= minDocPage
    }
}
