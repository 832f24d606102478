/*
 * Holds a list row's title and icon views plus per-row state flags that adapters set and read;
 * nothing here acts on the flags.
 */
package com.tallatia.mobile.verifimelib.ui

import androidx.recyclerview.widget.RecyclerView
import android.view.View

import verifime.tallatia.com.verifimelib.R

class ViewHolder(view: View)  : RecyclerView.ViewHolder(view)  {
    val tvListTitle = view.findViewById<android.widget.TextView>(R.id.tv_list_title)
    var ivListIcon = view.findViewById<android.widget.ImageView>(R.id.iv_list_icon)
    lateinit var title: String
    /**
     * Rows start clickable, but neither enabled nor checked.
     */
    var isEnabled: Boolean = false
    var isChecked: Boolean = false
    var isClickable: Boolean = true
}
