/*
 * Shows a stored page image full screen, with the "label" extra as the action bar title. The up
 * arrow just finishes the screen, returning to whichever screen started it.
 */
package com.tallatia.mobile.verifimelib.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import verifime.tallatia.com.verifimelib.R

/**
 * One page of a document in full size, under the document's label.
 */
class ViewDocumentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_document)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_viewdocument))
        supportActionBar!!.title = intent.getStringExtra("label")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // If the "path" file can't be decoded, decodeFile yields null and the image view stays
        // empty rather than failing.
        findViewById<ImageView>(R.id.iv_view_document).setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("path")))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
