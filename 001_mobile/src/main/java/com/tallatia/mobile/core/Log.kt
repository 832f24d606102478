/*
 * Every SDK log call is gated on the one shared displayLog flag. Nothing reaches logcat until that
 * flag is set, and each level forwards to the android.util.Log method of the same name.
 */
package com.tallatia.mobile.core

/**
 * The SDK's log: writes to android.util.Log only while debug logs are enabled
 * (TallatiaCoreInfo.enableDebugLogs).
 */
object Log {
    var displayLog: Boolean = false

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // Kotlin's toString() on a null msg gives the text "null", so android.util.Log never
        // receives a null message.
        if (displayLog) android.util.Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (displayLog) android.util.Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (displayLog) android.util.Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        if (displayLog) android.util.Log.v(tag, msg.toString())
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        if (displayLog) android.util.Log.w(tag, msg.toString())
    }
}
