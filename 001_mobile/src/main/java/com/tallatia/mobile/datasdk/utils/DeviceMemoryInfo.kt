/*
 * Builds a Gson JsonObject reporting RAM figures from ActivityManager plus internal and external
 * storage sizes from StatFs objects supplied by the caller. Call the setters before toJson if the
 * storage sections should appear, because a null StatFs leaves its section out. Each section
 * reports total, free and used bytes, with used computed as total minus free.
 */
package com.tallatia.mobile.datasdk.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

import com.google.gson.JsonObject

class DeviceMemoryInfo(private val context: Context) {

    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    /**
     * Both stay null until their setters are called, and only toJson reads them.
     */
    private var internalStat: StatFs? = null
    private var externalStat: StatFs? = null

    private fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun setInternalStat(mInternalStat: StatFs?) {
        this.internalStat = mInternalStat
    }

    fun setExternalStat(mExternalStat: StatFs?) {
        this.externalStat = mExternalStat
    }

    /**
     * Block counts are widened to Long before multiplying so large volumes don't overflow Int:
     * 3,000,000 blocks of 4096 bytes gives 12,288,000,000.
     */
    fun availableBytes(stats: StatFs) =
        stats.availableBlocks.toLong() * stats.blockSize
    fun totalBytes(stats: StatFs) =
        stats.blockCount.toLong() * stats.blockSize
    /**
     * When external storage isn't mounted, both helpers return 0, so the external section then
     * shows 0 total, 0 free and 0 used.
     */
    fun availableBytesIfMounted(stats: StatFs): Long =
        if (isExternalStorageMounted()) stats.availableBlocks.toLong() * stats.blockSize
        else 0
    fun totalBytesIfMounted(stats: StatFs): Long =
        if (isExternalStorageMounted()) stats.blockCount.toLong() * stats.blockSize
        else 0

    fun toJson(): JsonObject {

        val jsonMgr = JsonObject()

        val ramInfo = JsonObject()
        val memInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        val totalRamMemory = memInfo.totalMem
        val freeRamMemory = memInfo.availMem
        // Used RAM is derived, not read: totalMem 4,000,000,000 with availMem 1,500,000,000
        // reports 2,500,000,000 used.
        val usedRamMemory = totalRamMemory - freeRamMemory
        ramInfo.addProperty("total_ram_value", totalRamMemory)
        ramInfo.addProperty("free_ram_value", freeRamMemory)
        ramInfo.addProperty("used_ram_value", usedRamMemory)
        jsonMgr.add("ram_information", ramInfo)

        internalStat?.let {
            val internalMemory = JsonObject()
            val totalInternalMemory = totalBytes(it)
            val freeInternalMemory = availableBytes(it)
            val usedInternalMemory = totalInternalMemory - freeInternalMemory
            internalMemory.addProperty("total_internal_value", totalInternalMemory)
            internalMemory.addProperty("free_internal_value", freeInternalMemory)
            internalMemory.addProperty("used_internal_value", usedInternalMemory)
            jsonMgr.add("internal_memory_information", internalMemory)
        }

        // Only the external figures go through the mounted check, yet this section is still added
        // whenever a StatFs was set.
        externalStat?.let {
            val externalMemory = JsonObject()
            val totalExternalMemory = totalBytesIfMounted(it)
            val freeExternalMemory = availableBytesIfMounted(it)
            val usedExternalMemory = totalExternalMemory - freeExternalMemory
            externalMemory.addProperty("total_external_value", totalExternalMemory)
            externalMemory.addProperty("free_external_value", freeExternalMemory)
            externalMemory.addProperty("used_external_value", usedExternalMemory)
            jsonMgr.add("external_memory_information", externalMemory)
        }

        return jsonMgr

    }
}
