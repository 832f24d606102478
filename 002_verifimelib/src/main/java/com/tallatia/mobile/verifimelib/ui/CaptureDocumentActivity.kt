/*
 * Shows the document capture screen by inflating its layout and installing that layout's toolbar
 * as the action bar, with nothing more.
 */
package com.tallatia.mobile.verifimelib.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import verifime.tallatia.com.verifimelib.R

class CaptureDocumentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture_document)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
