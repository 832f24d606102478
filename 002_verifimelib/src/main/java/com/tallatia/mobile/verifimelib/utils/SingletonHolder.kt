/*
 * Lazily creates one T from the argument of the first getInstance call and returns that same
 * instance afterwards, ignoring later arguments.
 */
package com.tallatia.mobile.verifimelib.utils

open class SingletonHolder<T, in A>(private var creator: ((A) -> T)?) {

    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }
        return synchronized(this) {
            // Re-reading inside the lock keeps two threads that both saw null from creating twice.
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // The creator is only needed once
                creator = null
                created
            }
        }
    }
}
