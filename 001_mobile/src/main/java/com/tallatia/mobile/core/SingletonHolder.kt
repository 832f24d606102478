package com.tallatia.mobile.core

/**
 * Holds a single instance that is created lazily from [creator] on first access,
 * using double-checked locking. The creator is released once the instance exists.
 */
open class  SingletonHolder<out T: Any, in A>(private var  creator: ((A) -> T)?) {
    @Volatile
    private var value: T? = null

    fun getOrCreate(arg: A): T {
        val i = value
        if (i != null) {
            return i
        }
        return synchronized(this) {
            // Check again under the lock, because another thread may have created the instance
            // after the unlocked read.
            val i2 = value

            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                value = created
                // Dropping the creator lets it be collected; it is never needed again once value
                // is set.
                creator = null
                created
            }
        }
    }

}
