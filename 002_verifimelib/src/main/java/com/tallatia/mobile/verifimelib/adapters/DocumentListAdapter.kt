/*
 * Binds Document entries to rows showing each document's label and an attachment icon that
 * reflects whether the document is complete. The label always takes the style's primary colour,
 * but the icon is tinted only when the document is complete. Row clicks resolve the bound
 * ViewHolder through the title's tag and report its adapter position to the RVListClickListener.
 */
package com.tallatia.mobile.verifimelib.adapters

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.listeners.RVListClickListener
import com.tallatia.mobile.verifime.models.Document
import com.tallatia.mobile.verifimelib.ui.ViewHolder

import java.util.ArrayList

import verifime.tallatia.com.verifimelib.R

class DocumentListAdapter(private val items: ArrayList<Document>, val context: Context, val listener: RVListClickListener) : RecyclerView.Adapter<ViewHolder>(), View.OnClickListener {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.document_list_item, parent, false)
        // Every row shares this adapter as its listener, so the row's identity has to come from
        // the tag stored in onBindViewHolder.
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.tvListTitle?.text = items[position].label
        holder?.tvListTitle?.setTextColor(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color))
        if (items[position].isComplete()) {
            holder?.ivListIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_attachment_check))
            holder?.ivListIcon?.setColorFilter(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color))
        } else {
            holder?.ivListIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_attachment_camera))
            // A recycled row may still carry the tint of a complete document.
            holder?.ivListIcon?.clearColorFilter()
        }

        holder?.tvListTitle?.tag = holder
    }

    override fun onClick(view: View?) {
        val holder: ViewHolder = view!!.findViewById<TextView>(R.id.tv_list_title).tag as ViewHolder
        // adapterPosition gives the row's current place in the adapter rather than the position it
        // had when it was bound.
        listener.onStepClickListener(holder.adapterPosition)
    }
}
