/*
 * Caption text for a name: an unchanged translation means underscores become spaces, so id_front
 * gives "id front".
 */
package com.tallatia.mobile.verifime.util

/**
 * A document name as captions show it: its translation, or the name with its underscores as
 * spaces when no translation is loaded for it.
 */
object TextFormatter {
    @JvmStatic
    fun format(name: String): String {
        val translated = TranslationStore.translate(name)
        return if (translated == name) name.replace('_', ' ') else translated
    }
}
