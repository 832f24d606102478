/*
 * Supplies the image cards for one Document's captured pages, one card per stored filename, in a
 * container hosted by PreviewDocumentActivity. The Document is looked up once, at construction,
 * from VerifiMe2Manager's document configuration by group and document key. Tapping a card, or
 * choosing preview from its menu, opens ViewDocumentActivity with the document's label, type and
 * that page's path. Delete removes the file and its filename, writes the document back into the
 * configuration, saves it as JSON under code and id, then re-enables the activity's add-more
 * button and reattaches this adapter.
 */
package com.tallatia.mobile.verifimelib.adapters

import android.app.Activity
import android.content.Intent
import android.database.DataSetObserver
import androidx.appcompat.widget.PopupMenu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView

import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifime.models.Document
import com.tallatia.mobile.verifime.models.DocumentGroup
import com.tallatia.mobile.verifimelib.ui.PreviewDocumentActivity
import com.tallatia.mobile.verifimelib.ui.ViewDocumentActivity
import com.tallatia.mobile.verifimelib.utils.FileUtils
import com.tallatia.mobile.verifimelib.utils.TranslationUtils
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import verifime.tallatia.com.verifimelib.R

class DocumentPageListAdapter(private val context: Activity,                               // The container Activity
                              private val code: String,
                              private val id: String,
                              private val groupPosition: Int,                              // The position of the Document Group in the Document Configuration
                              private val documentPosition: Int,                           // The position of the Document in the Document Group
                              documentGroup: String,                                       // The key name of the Document Group
                              documentName: String                                         // The key name of the Document
) : BaseAdapter() {
    private val document: Document = VerifiMe2Manager.getInstance(context.applicationContext).documentConfiguration.getDocument(documentGroup, documentName)

    private class ViewHolder {
        var documentImage: ImageView? = null
        var menuButton: ImageButton? = null
    }

    companion object {
        private val TAG = DocumentPageListAdapter::class.java.simpleName
    }

    /**
     * Every row reports as disabled, so the list does not treat cards as selectable; clicks arrive
     * only through the listeners set in getView.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return false
    }

    /**
     * No observer is ever kept, so notifyDataSetChanged reaches no view; the delete path instead
     * hands this adapter to the container again.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        // empty
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        // empty
    }

    override fun getCount(): Int {
        return document.filenames.size
    }

    override fun getItem(position: Int): String {
        return document.filenames[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = context.layoutInflater.inflate(R.layout.document_card, parent, false)!!
            holder = ViewHolder()
            holder.documentImage = view.findViewById(R.id.document_image)
            holder.menuButton = view.findViewById(R.id.document_card_menu)
            view.tag = holder
        } else {
            // A recycled card keeps its holder in the tag, and the menu listener, image and click
            // listener are all rebound for the new position; the image load skips Picasso's memory
            // cache, so the page file is read again on each bind.
            holder = view.tag as ViewHolder
        }

        // Setup the menu button
        holder.menuButton!!.setOnClickListener { view1 -> this.showPopupMenu(view1, position) }

        // Load the document image into the ImageView
        Picasso.with(context).load("file://" + document.filenames[position]).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.documentImage)

        // Open the ViewDocumentActivity to show the document in full size
        view!!.setOnClickListener {
            // The lambda captures position and is replaced on every bind, so a recycled card opens
            // the page it currently shows.
            val intent = Intent(context, ViewDocumentActivity::class.java)
            intent.putExtra("label", document.label)
            intent.putExtra("type", document.type)
            intent.putExtra("path", document.filenames[position])
            context.startActivity(intent)
        }
        return view
    }

    override fun isEmpty(): Boolean {
        return document.filenames.isEmpty()
    }

    /**
     * Creates and shows a Popup Menu with document options.
     */
    private fun showPopupMenu(view: View, position: Int) {
        // Titles are set by index, so the menu resource must list the delete item first and
        // preview second; the item ids, not these indexes, decide the action taken.
        val popup = PopupMenu(view.context, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.document_card_menu, popup.menu)
        val deleteItem = popup.menu.getItem(0)
        deleteItem.title = TranslationUtils.translate("delete")
        val previewItem = popup.menu.getItem(1)
        previewItem.title = TranslationUtils.translate("preview")
        popup.setOnMenuItemClickListener(DocumentMenuItemClickListener(position))
        popup.show()
    }

    /**
     * The DocumentMenuItemClickListener handles the menu item selections require actions (Delete Document, Preview Document).
     */
    inner class DocumentMenuItemClickListener(private val position: Int) : PopupMenu.OnMenuItemClickListener {

        /**
         * position is the index captured when the menu was shown; for filenames [a, b, c] and
         * position 1, file b is deleted, the list becomes [a, c] and getCount then returns 2.
         */
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            // The document is stored back at groupPosition and documentPosition before the
            // configuration is serialized, so the saved JSON no longer lists the removed page;
            // both casts require this adapter's Activity to be a PreviewDocumentActivity.
            if (menuItem.itemId == R.id.delete_document) {
                // Delete the document file
                FileUtils.deleteFile(document.filenames[position])

                // Remove the filename from the Document object
                document.filenames.removeAt(position)

                // Update the Document Configuration with the information above
                val documentGroup = VerifiMe2Manager.getInstance(context.applicationContext).documentConfiguration.documentGroup
                (documentGroup[groupPosition] as DocumentGroup).documentList[documentPosition] = document

                // Save the Document Configuration
                FileUtils.createAndUpdateConfiguration(this@DocumentPageListAdapter.context, code, id, VerifiMe2Manager.getInstance(context.applicationContext).documentConfiguration.getAsJsonString())

                // Refresh Document List
                notifyDataSetChanged()

                // Enable the Add More Button
                (context as PreviewDocumentActivity).addMoreButton.isEnabled = true

                // Set the documents container's Adapter to this one
                (this@DocumentPageListAdapter.context as PreviewDocumentActivity).documentsContainer.adapter = this@DocumentPageListAdapter
            } else if (menuItem.itemId == R.id.preview_document) {
                // Preview opens the same full-size viewer as tapping the card, with the same three
                // extras.
                val intent = Intent(context, ViewDocumentActivity::class.java)
                intent.putExtra("label", document.label)
                intent.putExtra("type", document.type)
                intent.putExtra("path", document.filenames[position])
                context.startActivity(intent)
            }
            return false
        }
    }
}
