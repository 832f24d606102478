/*
 * Holds the applicant's document requirements as a list of labelled groups, each owning its
 * documents, plus the filled application form, and serializes the whole object to JSON. Groups are
 * meant to be added through addDocumentGroup, which keeps labels unique. The lookups then find a
 * group by label with first, so an unknown label throws NoSuchElementException. The remaining
 * methods walk groups and documents in list order to flatten labels, filenames or per-file upload
 * metadata.
 */
package com.tallatia.mobile.verifime.models

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.verifime.VerifiMe2Manager
import com.tallatia.mobile.verifime.util.GsonProvider

class DocumentConfiguration {
    
    /**
     * Public and mutable, so callers or JSON loading can bypass the duplicate checks in
     * addDocumentGroup.
     */
    var documentGroup: ArrayList<DocumentGroup> = ArrayList()
    var userApplicationFormData: ApplicationFormData? = null

    fun getAsJsonString(): String {
        return GsonProvider.gson.toJson(this)
    }
    
    fun getAsJsonElement(): JsonElement {
        return GsonProvider.gson.toJsonTree(this)
    }

    fun addDocumentGroup(group: DocumentGroup) {
        // This will make sure there are no duplicates.
        if (!documentGroup.contains(group)) {
            // The contains check above compares by reference, since DocumentGroup does not
            // override equals. This label check also rejects a different object carrying an
            // existing label, so a second group labelled ID is logged and dropped.
            if (!isDocumentGroupAlreadyExists(group.label)) {
                documentGroup.add(group)
            } else {
                Log.e("VERIFIME", "Document Group already exists! ${group.label}")
            }
        } else {
            Log.e("VERIFIME", "Document Group already exists! ${group.label}")
        }
    }
    
    fun getListOfDocumentGroupLabels(): ArrayList<String> {
        val arr = ArrayList<String>()
        for (group in documentGroup) {
            arr.add(group.label)
        }
        return arr
    }

    fun getListOfDocumentLabelsForDocumentGroup(groupLabel : String): ArrayList<String> {
        // Throws NoSuchElementException when no group has this label.
        val group = getDocumentGroupWithLabel(groupLabel)
        val arr = ArrayList<String>()
        for (doc in group.documentList) {
            arr.add(doc.label)
        }
        return arr
    }
    
    fun getListOfAllRequiredDocuments(): ArrayList<String> {
        val arr = ArrayList<String>()
        for (group in documentGroup) {
            for (doc in group.documentList) {
                if (doc.isRequired) arr.add(doc.label)
            }
        }
        return arr
    }
    
    fun getListOfAllDocuments(): ArrayList<String> {
        val arr = ArrayList<String>()
        for (group in documentGroup) {
            for (doc in group.documentList) {
                arr.add(doc.label)
            }
        }
        return arr
    }
    
    fun getDocumentListFromDocumentGroup(groupLabel : String): ArrayList<Document> {
        val group = getDocumentGroupWithLabel(groupLabel)
        // Returns the group's own list, not a copy, so changes made by the caller alter this
        // configuration.
        return group.documentList
    }

    fun getDocument(documentGroupLabel : String, documentLabel : String): Document{
        val docgroup = getDocumentGroupWithLabel(documentGroupLabel)
        return docgroup.getDocument(documentLabel)
    }

    fun getDocumentGroupWithLabel(label: String): DocumentGroup {
        return this.documentGroup.first { it.label == label }
    }

    // Convenience functions

    fun fromJson(s: String): DocumentConfiguration {
        // Builds and returns a new instance with a default Gson; the receiver itself is left
        // unchanged.
        return Gson().fromJson(s, DocumentConfiguration::class.java)
    }
    override fun toString(): String {
        return Gson().toJson(this)
    }

    fun isDocumentGroupAlreadyExists(docGroupLabel: String): Boolean {
        return (this.documentGroup.firstOrNull { it.label == docGroupLabel } != null)
    }

    fun getDocumentFilenames(): Set<String> {
        // A HashSet keeps one entry per name, so two documents that both list the same filename
        // yield it once.
        val filenames = HashSet<String>()
        for (group in this.documentGroup) {
            for (doc in group.documentList) {
                for (filename in doc.filenames) {
                    filenames.add(filename)
                }
            }
        }
        return filenames
    }

    /**
     * Produces one VerifiMeDocumentFile per filename of every document, tagged with its group
     * label, document label and _id. The application fields are read from the VerifiMe2Manager
     * obtained for the application context.
     */
    fun getVerifiMeDocumentMetaInformation(context: Context): HashSet<VerifiMeDocumentFile> {
        val versifiMeDocumentMetaInformation = HashSet<VerifiMeDocumentFile>()

        for (group in this.documentGroup) {
            val groupLabel = group.label
            for (doc in group.documentList) {
                val docTypeId = doc._id
                val docName = doc.label
                for (filename in doc.filenames) {
                    val waMetaInformation = VerifiMeDocumentFile()
                    waMetaInformation.docTypeId = docTypeId
                    waMetaInformation.applicationCode = VerifiMe2Manager.getOrCreate(context.applicationContext).applicationCode
                    waMetaInformation.applicationId = VerifiMe2Manager.getOrCreate(context.applicationContext).applicationId
                    waMetaInformation.partnerScriptId = VerifiMe2Manager.getOrCreate(context.applicationContext).partnerScriptId
                    waMetaInformation.documentGroup = groupLabel
                    waMetaInformation.documentName = docName
                    waMetaInformation.filename = filename
                    waMetaInformation.filetype = ""
                    waMetaInformation.lenddosdkVersion = "3.0.0-alpha01"
                    versifiMeDocumentMetaInformation.add(waMetaInformation)
                }
            }
        }

        return versifiMeDocumentMetaInformation
    }
}
