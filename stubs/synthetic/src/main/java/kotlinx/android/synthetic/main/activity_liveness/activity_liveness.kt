// Stand-in for the view properties the retired kotlin-android-extensions plugin generated for activity_liveness.xml.
package kotlinx.android.synthetic.main.activity_liveness

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.tallatia.mobile.R

/**
 * Calls findViewById each access; the plugin cached views.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
