/*
 * Keeps one process-wide map from message codes to translated text, filled from a bundled asset or
 * a disk file and read through translate. Both loaders parse the whole text with
 * GsonProvider.toHashMap, replace the map, then set the loaded flag that translate checks first.
 * Before any load, or after loadFromFile fails, translate returns the code unchanged.
 */
package com.tallatia.mobile.verifime.util

import android.content.Context
import com.tallatia.mobile.core.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class TranslationStore {
    companion object TranslationFileHelper {
        private val tag = TranslationStore::class.java.simpleName
        var translations = HashMap<String,String>()
        private var loaded: Boolean = false

        /**
         * Reads the whole asset in one call sized by available(); on an IOException it logs and
         * returns an empty string, which toHashMap makes an empty map.
         */
        private fun readAsset(context: Context, filename: String):String {
            try {
                val stream   = context.assets.open(filename)
                val bytes    = ByteArray(stream.available())
                stream.read(bytes)
                stream.close()
                return String(bytes)
            } catch (e: IOException) {
                Log.e(tag, e.message!!)
                return ""
            }
        }

        /**
         * Works like readAsset but on a file; the context argument is unused.
         */
        private fun readFile(context: Context, file: File):String {
            try {
                val stream = FileInputStream(file)
                val bytes = ByteArray(stream.available())
                stream.read(bytes)
                stream.close()
                return String(bytes)
            } catch (e: IOException) {
                Log.e(tag, e.message!!)
                return ""
            }
        }

        @JvmStatic
        fun loadFromAssets (context: Context, translationsFilename: String): Boolean {
            // A blank name falls back to the bundled en.json asset.
            if (translationsFilename.isBlank()) {
                translations = GsonProvider.toHashMap(readAsset(context, "en.json")) as HashMap<String, String>
            } else {
                translations = GsonProvider.toHashMap(readAsset(context, translationsFilename)) as HashMap<String, String>
            }
            // loaded is set even when the asset was missing, so translate then echoes every code.
            loaded = true
            return loaded
        }

        @JvmStatic
        fun loadFromFile (context: Context, translationFile: File): Boolean {
            if (translationFile.exists()) {
                try {
                    // Malformed JSON lands in the catch, which clears loaded but leaves the
                    // previous map in place.
                    translations = GsonProvider.toHashMap(readFile(context, translationFile)) as HashMap<String, String>
                    loaded = true
                } catch ( e: Exception) {
                    Log.e(tag, e.message!!)
                    loaded = false
                }
            } else {
                loaded = false
            }
            return loaded
        }

        @JvmStatic fun translate(code: String): String {
            return if (loaded && translations.containsKey(code)) translations[code]!! else code
        }
    }
}
