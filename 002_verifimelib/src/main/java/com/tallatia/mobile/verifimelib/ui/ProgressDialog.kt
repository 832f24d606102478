/*
 * Builds a progress dialog that shows a message over a transparent window background; callers show
 * and dismiss the returned Dialog themselves.
 */
package com.tallatia.mobile.verifimelib.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView

import verifime.tallatia.com.verifimelib.R

class ProgressDialog {

    companion object {
        fun progressDialog(context: Context, message: String): Dialog {
            // The layout is inflated with a null parent, and setCancelable(false) stops the back
            // key from closing the dialog.
            val dialog = Dialog(context)
            val inflate = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null)
            val tvMessage: TextView = inflate.findViewById<TextView>(R.id.tv_progress_dialog_message)
            tvMessage.text = message
            dialog.setContentView(inflate)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            return dialog
        }
    }
}
