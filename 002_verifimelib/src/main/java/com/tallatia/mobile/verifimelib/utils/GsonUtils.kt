/*
 * Parses a JSON object string into a map with one shared Gson held in the companion, which also
 * supplies SingletonHolder-style instance access.
 */
package com.tallatia.mobile.verifimelib.utils

import android.content.Context
import com.google.gson.Gson

class GsonUtils private constructor(private val context: Context) {

    companion object: SingletonHolder<GsonUtils, Context>(::GsonUtils) {

        private val TAG = GsonUtils::class.java.simpleName

        var gson = Gson()

        @JvmStatic
        fun createHashMapfromJson(jsonString: String): Map<*, *>? {
            // An empty string yields a new empty map without calling Gson, so a loader that
            // returns an empty string still gets a map.
            if (jsonString.isNotEmpty()) {
                return gson.fromJson<HashMap<*, *>>(jsonString, HashMap::class.java)
            } else {
                return hashMapOf<Any, Any>()
            }
        }
    }
}
