/*
 * Builds themed button backgrounds and text colors from the colors in
 * OnboardingConfiguration.instance.theme. Each background builder loads three layer-list
 * drawables, calls mutate() on them and recolors the layer with id button_state. It then combines
 * them into a StateListDrawable, and the text builders return matching ColorStateLists. The short
 * companion functions delegate to the @JvmStatic builders. The normal and inverse variants swap
 * which of the primary color and white fills the button and which colors its text.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import com.tallatia.mobile.R
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration

class ButtonUtils {
    companion object {
        private val TAG = ButtonUtils::class.java.simpleName

        /**
         * Both makeButtonBackground and getButtonBackground return a new StateListDrawable on
         * every call, because the builder loads and mutates fresh drawables each time.
         */
        fun makeButtonBackground(context: Context) = makeButtonBackgroundStateListDrawable(context)
        fun getButtonBackground(context: Context) = makeButtonBackgroundStateListDrawable(context)
        fun makeInverseButtonBackground(context: Context) = makeButtonBackgroundInverseStateListDrawable(context)
        fun makeButtonTextColors(context: Context) = makeButtonTextColorStateList(context)
        fun makeInverseButtonTextColors(context: Context) = makeButtonTextColorInverseStateList(context)

        @JvmStatic public fun makeButtonBackgroundStateListDrawable(context: Context) : StateListDrawable {
            /* Set up normal state (background of button) */
            val normalid = R.drawable.button_unfocused
            // mutate() gives this drawable its own state, so the color change below does not
            // spread to other drawables loaded from the same resource. The cast throws if the
            // resource is not a layer-list.
            val layerbase = context.resources.getDrawable(normalid).mutate() as LayerDrawable
            // If no layer has id button_state, the cast of the null lookup result throws.
            val layerbasegradient = layerbase.findDrawableByLayerId(R.id.button_state) as GradientDrawable
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
            // including an empty primary_color.
            layerbasegradient.setColor(Color.parseColor(OnboardingConfiguration.instance.theme.primary_color))

            var textcolor = OnboardingConfiguration.instance.theme.accent_color
            // Fall back to white when no accent color is configured.
            if (textcolor.length == 0) {
                textcolor = "#FFFFFF"
            }
            /* set up pressed state (foreground of button) */
            val pressedid = R.drawable.button_focus
            val layerpressed = context.resources.getDrawable(pressedid).mutate() as LayerDrawable
            val gradientpressed = layerpressed.findDrawableByLayerId(R.id.button_state) as GradientDrawable
            // The accent color, or white when it is empty, fills the selected, pressed and focused
            // look.
            gradientpressed.setColor(Color.parseColor(textcolor))

            /* finally, set up disabled state (background) */
            val disabledid = R.drawable.button_disabled
            // The disabled drawable is used as loaded, without recoloring.
            val layerdisabled = context.resources.getDrawable(disabledid).mutate() as LayerDrawable

            /* put it together */
            val finalgradient = StateListDrawable()
            // StateListDrawable uses the first entry whose states match, in the order they were
            // added. A button that is both enabled and pressed therefore matches state_pressed
            // first and shows layerpressed instead of layerbase.
            finalgradient.addState(intArrayOf(android.R.attr.state_selected), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_pressed), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_focused), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_enabled), layerbase)
            // This entry is reached only by a view that lacks state_enabled and matches none of
            // the three entries above.
            finalgradient.addState(intArrayOf(-android.R.attr.state_enabled), layerdisabled)
            return finalgradient
        }

        @JvmStatic public fun makeButtonBackgroundInverseStateListDrawable(context: Context) : StateListDrawable {
            /* Set up normal state (background of button) */
            val normalid = R.drawable.button_unfocused
            val layerbase = context.resources.getDrawable(normalid).mutate() as LayerDrawable
            val layerbasegradient = layerbase.findDrawableByLayerId(R.id.button_state) as GradientDrawable
            layerbasegradient.setColor(Color.parseColor("#FFFFFF"))
            // The inverse idle look is a white fill with a 2-pixel outline in the primary color.
            layerbasegradient.setStroke(2, Color.parseColor(OnboardingConfiguration.instance.theme.primary_color))

            /* set up pressed state (foreground of button) */
            val pressedid = R.drawable.button_focus
            val layerpressed = context.resources.getDrawable(pressedid).mutate() as LayerDrawable
            val gradientpressed = layerpressed.findDrawableByLayerId(R.id.button_state) as GradientDrawable
            // When pressed, selected or focused, the inverse button fills fully with the primary
            // color.
            gradientpressed.setColor(Color.parseColor(OnboardingConfiguration.instance.theme.primary_color))

            /* finally, set up disabled state (background) */
            val disabledid = R.drawable.button_disabled
            val layerdisabled = context.resources.getDrawable(disabledid).mutate() as LayerDrawable

            /* put it together */
            val finalgradient = StateListDrawable()
            // This uses the same state order as the normal variant, so the pressed look again
            // takes priority over the enabled one.
            finalgradient.addState(intArrayOf(android.R.attr.state_selected), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_pressed), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_focused), layerpressed)
            finalgradient.addState(intArrayOf(android.R.attr.state_enabled), layerbase)
            finalgradient.addState(intArrayOf(-android.R.attr.state_enabled), layerdisabled)
            return finalgradient
        }

        @JvmStatic public fun makeButtonTextColorStateList(context: Context) : ColorStateList {
            // Each states entry pairs with the color at the same index in colors, and the first
            // matching entry wins, as with the drawable.
            val states = arrayOf(intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf(android.R.attr.state_enabled))

            // With the normal background, the idle button shows white text on a primary fill. When
            // pressed, it shows primary text on the accent fill.
            val textcolor = Color.parseColor(OnboardingConfiguration.instance.theme.primary_color)
            val textcolor1 = Color.parseColor(OnboardingConfiguration.instance.theme.primary_color)
            val textcolor2 = Color.parseColor(OnboardingConfiguration.instance.theme.primary_color)
            val textcolor3 = Color.parseColor("#FFFFFF")

            val colors = intArrayOf(textcolor, textcolor1, textcolor2, textcolor3)

            return ColorStateList(states, colors)
        }

        @JvmStatic
        public fun makeButtonTextColorInverseStateList(context: Context) : ColorStateList {
            val states = arrayOf(intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf(android.R.attr.state_enabled))

            // The inverse text colors mirror the normal ones: the idle button shows primary text
            // on white, and when pressed it shows white text on a primary fill.
            val textcolor = Color.parseColor("#FFFFFF")
            val textcolor1 = Color.parseColor("#FFFFFF")
            val textcolor2 = Color.parseColor("#FFFFFF")
            val textcolor3 = Color.parseColor(OnboardingConfiguration.instance.theme.primary_color)

            val colors = intArrayOf(textcolor, textcolor1, textcolor2, textcolor3)

            return ColorStateList(states, colors)
        }
    }
}
