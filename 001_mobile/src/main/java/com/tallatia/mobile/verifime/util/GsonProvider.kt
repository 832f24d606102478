/*
 * Holds one shared Gson instance and turns JSON text into an untyped HashMap for callers such as
 * the translation store.
 */
package com.tallatia.mobile.verifime.util

import android.content.Context
import com.google.gson.Gson
import com.tallatia.mobile.core.SingletonHolder

class GsonProvider private constructor(context: Context) {
    companion object : SingletonHolder<GsonProvider, Context>(::GsonProvider) {

        private val TAG: String = GsonProvider::class.java.simpleName

        val gson = Gson()

        @JvmStatic
        fun toHashMap (jsonString: String): HashMap<*, *>? {
            // Empty input returns an empty map rather than being parsed.
            return if (jsonString.length > 0) gson.fromJson(jsonString, HashMap::class.java) else HashMap<Any, Any>()
        }
    }
}
