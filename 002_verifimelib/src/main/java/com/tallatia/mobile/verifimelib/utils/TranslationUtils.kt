/*
 * Loads a JSON file of code-to-text pairs from the app assets into a shared map and looks codes up
 * in it. initialize must run before translate, because translate reads the lateinit map and throws
 * if it was never set. When the asset cannot be read, the loader returns an empty string, which
 * GsonUtils turns into an empty map.
 */
package com.tallatia.mobile.verifimelib.utils

import android.content.Context
import java.io.IOException

class TranslationUtils {

    companion object {

        private val TAG = TranslationUtils::class.java.simpleName

        lateinit var translations: HashMap<String, String>

        private fun loadTranslationsFromAssets(context: Context, translationsFilename: String): String {
            var json = ""
            try {
                val inputStream = context.assets.open(translationsFilename)
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, Charsets.UTF_8)
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            return json
        }

        @JvmStatic
        fun initialize(context: Context, translationsFilename: String) {
            // A blank name, such as "" or "   ", falls back to the en.json asset.
            if (translationsFilename.isBlank()) {
                translations = GsonUtils.createHashMapfromJson(loadTranslationsFromAssets(context, "en.json")) as HashMap<String, String>
            } else {
                translations = GsonUtils.createHashMapfromJson(loadTranslationsFromAssets(context, translationsFilename)) as HashMap<String, String>
            }
        }

        @JvmStatic
        fun translate(code: String): String {
            if (translations.containsKey(code)) {
                return translations[code]!!
            }
            // Codes with no entry come back unchanged; for example, translate("x") returns "x"
            // when the map lacks "x".
            return code
        }
    }
}
