/*
 * Holds the whole document request as groups of documents plus the applicant's form data, and
 * answers lookups over it by label. Groups are added through addDocumentGroup, which rejects
 * repeated labels; lookups find a group by the first matching label and then a document inside it.
 * Serialization goes through Gson in both directions, and the listing methods walk every group,
 * document and filename in list order. getVerifiMeDocumentMetaInformation combines those filenames
 * with identifiers read from the VerifiMe2Manager instance for the given context.
 */
package com.tallatia.mobile.verifimelib.models

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.utils.GsonUtils
import java.util.ArrayList
import java.util.HashSet

class DocumentConfiguration {
    /**
     * Order matters: label lists and traversals follow it, and lookups return the earliest group
     * with a given label.
     */
    var documentGroup = arrayListOf<DocumentGroup>()
    var userApplicationFormData = UserApplicationFormData()

    /**
     * Both JSON forms here use the shared GsonUtils instance, while toString and fromJson build a
     * fresh Gson, so any settings on the shared one apply only to these two.
     */
    fun getAsJsonString() : String{
        return GsonUtils.gson.toJson(this)
    }

    fun getAsJsonElement() : JsonElement {
        return GsonUtils.gson.toJsonTree(this)
    }

    /**
     * The contains check compares by equals, which for DocumentGroup, having no override, means
     * the same object; the label check then also rejects a different object carrying a label
     * already present. Either way a duplicate is only logged, not added.
     */
    fun addDocumentGroup(group: DocumentGroup) {
        if(!documentGroup.contains(group)){
            if(!isDocumentGroupAlreadyExists(group.label)) {
                documentGroup.add(group)
            } else {
                Log.e("VERIFIME", "Document Group already exists! " + group.label)
            }
        } else {
            Log.e("VERIFIME", "Document Group already exists! " + group.label)
        }
    }

    fun getListOfDocumentGroupLabels() : ArrayList<String> {
        val list = arrayListOf<String>()
        documentGroup.forEach {
            list.add(it.label)
        }
        return list
    }

    fun getListOfDocumentLabelsForDocumentGroup(groupLabel : String) : ArrayList<String> {
        // Throws if no group has this label, as getDocumentGroupWithLabel does.
        val documentsInDocumentGroup = getDocumentGroupWithLabel(groupLabel)
        val list = arrayListOf<String>()
        documentsInDocumentGroup.documentList.forEach{
            list.add(it.label)
        }
        return list
    }

    /**
     * Labels of required documents across all groups, in group then document order; a label used
     * in two groups appears twice.
     */
    fun getListOfAllRequiredDocuments() : ArrayList<String> {
        val list = ArrayList<String>()
        documentGroup.forEach{docgroup ->
            docgroup.documentList.forEach{document ->
                if(document.isRequired) list.add(document.label)
            }
        }
        return list
    }

    fun getListOfAllDocuments() : ArrayList<String> {
        val list = ArrayList<String>()
        documentGroup.forEach{docgroup ->
            docgroup.documentList.forEach{document ->
                list.add(document.label)
            }
        }
        return list
    }

    fun getDocumentListFromDocumentGroup(groupLabel: String) : ArrayList<Document> {
        // Returns the group's own list, so changes made by the caller alter this configuration.
        val documentsInDocumentGroup = getDocumentGroupWithLabel(groupLabel)
        return documentsInDocumentGroup.documentList
    }

    /**
     * Throws an exception when either the group label or the document label has no match.
     */
    fun getDocument(documentGroupLabel : String, documentLabel : String) : Document {
        val docgroup : DocumentGroup = getDocumentGroupWithLabel(documentGroupLabel)
        return docgroup.getDocument(documentLabel)
    }

    fun getDocumentGroupWithLabel(label : String) : DocumentGroup {
        // first throws NoSuchElementException when nothing matches instead of returning null.
        return documentGroup.first { it.label == label }
    }


    /**
     * Ignores this instance's contents and returns a newly parsed configuration, so it can be
     * called on any instance.
     */
    fun fromJson(s : String) : DocumentConfiguration {
        return Gson().fromJson(s, DocumentConfiguration::class.java)
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    fun isDocumentGroupAlreadyExists(docGroupLabel: String) : Boolean {
        return documentGroup.any{ it.label == docGroupLabel }
    }

    /**
     * A hash set, so a filename used by several documents is listed once and order is not kept.
     */
    fun getDocumentFilenames() : MutableSet<String> {
        val filenameSet = hashSetOf<String>()
        documentGroup.forEach{ docgroup ->
            docgroup.documentList.forEach{ document ->
                document.filenames.forEach{ filename ->
                    filenameSet.add(filename)
                }
            }
        }
        return filenameSet
    }

    /**
     * Builds one record per stored filename, filled with the group label, the document's _id and
     * label, and the manager's application and partner script identifiers.
     */
    fun getVerifiMeDocumentMetaInformation(context: Context) : HashSet<VerifiMeDocumentFile>{
        val metaInformation = hashSetOf<VerifiMeDocumentFile>()
        documentGroup.forEach { docGroup ->
            val docGroupLabel = docGroup.label

            docGroup.documentList.forEach{ document ->
                val docType = document._id
                val docName = document.label

                document.filenames.forEach{ filename ->
                    val metainfo = VerifiMeDocumentFile()
                    metainfo.docTypeId = docType
                    // Each value is read afresh through getInstance with the same context, once
                    // per field of each file.
                    metainfo.applicationCode = VerifiMe2Manager.getInstance(context).applicationCode
                    metainfo.applicationId = VerifiMe2Manager.getInstance(context).applicationId
                    metainfo.partnerScriptId = VerifiMe2Manager.getInstance(context).partnerScriptId
                    metainfo.documentGroup = docGroupLabel
                    metainfo.documentName = docName
                    metainfo.filename = filename
                    metainfo.filetype = ""
                    metainfo.lenddosdkVersion = "1.6.0"

                    metaInformation.add(metainfo)
                }
            }
        }
        return metaInformation
    }

}
