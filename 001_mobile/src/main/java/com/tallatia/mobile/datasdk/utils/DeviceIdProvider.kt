/*
 * Derives a hex device identifier by hashing MediaDrm's device-unique-ID property with SHA-256,
 * returning null when any step throws and releasing the MediaDrm instance in every case.
 */
package com.tallatia.mobile.datasdk.utils

import android.media.MediaDrm
import android.os.Build

import java.security.MessageDigest
import java.util.UUID

object DeviceIdProvider {
    fun getDeviceId(): String? {
        var mediaDrm: MediaDrm?  = null
        try {
            // Widevine DRM scheme UUID
            val widevineUuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
            mediaDrm = MediaDrm(widevineUuid)
            val widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(widevineId)
            val id: ByteArray = digest.digest()
            // The 32-byte SHA-256 digest becomes a 64-character lowercase hex string.
            return id.toHexString()
        } catch (e: Exception) {
            return null
        } finally {
            mediaDrm?.let {
                // close() is used from API 28 (P) onward and release() on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.close() else it.release()
            }
        }
    }


    fun ByteArray.toHexString(): String =
        joinToString(separator = "", transform = { String.format("%02x", it) })
}
