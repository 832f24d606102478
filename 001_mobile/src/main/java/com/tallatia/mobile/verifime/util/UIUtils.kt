/*
 * Sets an activity's status bar to a colour given as text, only on Android 5.0 and later; older
 * versions are left unchanged.
 */
package com.tallatia.mobile.verifime.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.WindowManager

class UIUtils {
    companion object {
        private val TAG = UIUtils::class.java.simpleName
        @JvmStatic fun setStatusBarColor (activity: Activity, color: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                // Translucent status must be cleared and system bar backgrounds enabled, or the
                // window does not draw statusBarColor.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                window.statusBarColor = Color.parseColor(color)
            }
        }
    }
}
