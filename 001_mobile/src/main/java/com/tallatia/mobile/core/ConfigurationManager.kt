/*
 * Gives ConfigurationManager one lazily created, Context-built instance through the companion's
 * inherited getOrCreate, and exposes a fixed log tag.
 */
package com.tallatia.mobile.core

import android.content.Context

class ConfigurationManager private constructor(context: Context) {

    companion object ManagerCompanion : SingletonHolder<ConfigurationManager, Context>(::ConfigurationManager) {
        private val TAG = "TallatiaSDK"

        fun getTag() : String {
            return ConfigurationManager.TAG
        }
    }
}
