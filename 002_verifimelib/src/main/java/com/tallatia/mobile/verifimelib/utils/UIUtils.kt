/*
 * Builds button backgrounds and text colors from the style colors of the VerifiMe2Manager
 * singleton, and recolors an activity's status bar. The builders come in pairs. The normal
 * background fills with primary_color and turns primary_dark_color when selected, pressed or
 * focused. The inverse background is white and turns primary_color in those states. The two text
 * lists swap primary_color and white between the active states and the plain enabled state. Each
 * style color goes through Color.parseColor, so it must be a color string that parseColor accepts.
 */
package com.tallatia.mobile.verifimelib.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.WindowManager
import com.tallatia.mobile.verifimelib.VerifiMe2Manager

class UIUtils {

    companion object {

        private val TAG = UIUtils::class.java.simpleName

        @JvmStatic
        fun makeButtonBackgroundStateListDrawable(context: Context): StateListDrawable {
            // StateListDrawable uses the first entry whose states match, so the selected, pressed
            // and focused entries must stay above the plain enabled one; a pressed enabled button
            // therefore gets primary_dark_color.
            val res = StateListDrawable()
            res.addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_dark_color)))
            res.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_dark_color)))
            res.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_dark_color)))
            res.addState(intArrayOf(android.R.attr.state_enabled), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color)))
            // A disabled button matches only this negative-state entry and gets a fixed light
            // grey.
            res.addState(intArrayOf(-android.R.attr.state_enabled), ColorDrawable(Color.parseColor("#E0E0E0")))
            return res
        }

        @JvmStatic
        fun makeButtonInverseBackgroundStateListDrawable(context: Context): StateListDrawable {
            val res = StateListDrawable()
            res.addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color)))
            res.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color)))
            res.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color)))
            res.addState(intArrayOf(android.R.attr.state_enabled), ColorDrawable(Color.parseColor("#FFFFFF")))
            return res
        }

        @JvmStatic
        fun makeButtonTextColorStateList(context: Context): ColorStateList {
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_selected), // selected
                    intArrayOf(android.R.attr.state_pressed), // pressed
                    intArrayOf(android.R.attr.state_focused), // focused
                    intArrayOf(android.R.attr.state_enabled) // enabled
            )
            // Colors pair with states by index, and ColorStateList also takes the first matching
            // state set; for example, a pressed button takes the second color, primary_color.
            val colors = intArrayOf(
                    Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color),
                    Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color),
                    Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color),
                    Color.WHITE
            )
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun makeButtonInverseTextColorStateList(context: Context): ColorStateList {
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_selected), // selected
                    intArrayOf(android.R.attr.state_pressed), // pressed
                    intArrayOf(android.R.attr.state_focused), // focused
                    intArrayOf(android.R.attr.state_enabled) // enabled
            )
            // This reverses the normal list: white while selected, pressed or focused, and
            // primary_color when only enabled.
            val colors = intArrayOf(
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.parseColor(VerifiMe2Manager.getInstance(context).style.primary_color)
            )
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun changeStatusBarColor(activity: Activity, color: String) {
            // Window.statusBarColor exists only from API 21, so older versions leave the bar
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                // Translucent status has to be cleared and system bar backgrounds enabled before
                // statusBarColor has any effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(color)
            }
        }
    }
}
