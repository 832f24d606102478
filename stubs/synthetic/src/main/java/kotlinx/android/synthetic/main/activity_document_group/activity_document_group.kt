// Stand-in for the view properties the retired kotlin-android-extensions plugin generated for activity_document_group.xml.
package kotlinx.android.synthetic.main.activity_document_group

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import verifime.tallatia.com.verifimelib.R

/**
 * Each access calls findViewById; the plugin's code cached views.
 */
val Activity.toolbar_docgroup: Toolbar
    get() = findViewById(R.id.toolbar_docgroup)

val Activity.btn_documentgroup_upload: Button
    get() = findViewById(R.id.btn_documentgroup_upload)

val Activity.tv_documentgroup_subtitle: TextView
    get() = findViewById(R.id.tv_documentgroup_subtitle)
