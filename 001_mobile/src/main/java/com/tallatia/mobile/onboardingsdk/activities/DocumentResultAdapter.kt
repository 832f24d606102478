/*
 * Shows a list of strings in a RecyclerView, one row each, using the item_document_result layout.
 * setItems replaces the whole list and redraws every row. onBindViewHolder then writes the string
 * at each position into that row's text view, and getItemCount follows the size of the current
 * list.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallatia.mobile.R

class DocumentResultAdapter(context: Context) : RecyclerView.Adapter<DocumentResultAdapter.DocumentResultViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var items: MutableList<String> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentResultViewHolder {
        return DocumentResultViewHolder(inflater.inflate(R.layout.item_document_result, parent, false))
    }

    inner class DocumentResultViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            val resultImage: ImageView = itemView.findViewById(R.id.item_doc_result_img)
        }

        val resultText: TextView = itemView.findViewById(R.id.item_doc_result_tv)
    }

    override fun onBindViewHolder(holder: DocumentResultViewHolder, position: Int) {
        val resultName = items[position]
        holder.resultText.text = resultName
    }

    /**
     * Keeps the caller's list itself rather than a copy. notifyDataSetChanged rebinds every row
     * because no finer change is known.
     */
    fun setItems(items:  ArrayList<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
