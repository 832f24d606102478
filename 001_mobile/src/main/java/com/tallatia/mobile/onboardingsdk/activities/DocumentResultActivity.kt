/*
 * Shows a captured document image beside a list of result strings and lets the user accept it or
 * retake it. onCreate reads the strings from the launching intent before setupViews hands them to
 * the adapter. The two buttons end the activity with RESULT_OK or RESULT_CANCELED for the caller
 * to act on.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallatia.mobile.R
import com.tallatia.mobile.core.Log

class DocumentResultActivity : AppCompatActivity()
{
    private val tag = DocumentResultActivity::class.java.simpleName

    private var results : ArrayList<String> = ArrayList()
    private lateinit var adapter: DocumentResultAdapter

    private fun setupViews()
    {
        // The JPEG must already exist at this path; otherwise decodeFile returns null and the size
        // log below fails.
        val imgPath = applicationContext.filesDir.toString() + "/" + "document.jpg"
        val resizedBitmap = BitmapFactory.decodeFile(imgPath)
        Log.i(tag, "W:${resizedBitmap.width} H:${resizedBitmap.height}")

        findViewById<ImageView>(R.id.doc_result_img).setImageBitmap(resizedBitmap)
        adapter = DocumentResultAdapter(this@DocumentResultActivity)
        findViewById<RecyclerView>(R.id.doc_result_recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.doc_result_recyclerView).layoutManager = LinearLayoutManager(this)

        adapter.setItems(results)
        // Or-ing keeps the button's existing paint flags and only adds the underline.
        findViewById<Button>(R.id.doc_result_use_this_tv).paintFlags = findViewById<Button>(R.id.doc_result_use_this_tv).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        findViewById<Button>(R.id.doc_result_retake_button).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<Button>(R.id.doc_result_use_this_tv).setOnClickListener {

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_result)
        // This must run before setupViews, which hands this list to the adapter; a missing extra
        // throws here.
        results = intent.getStringArrayListExtra("authorize_result")!!
        setupViews()
    }
}
