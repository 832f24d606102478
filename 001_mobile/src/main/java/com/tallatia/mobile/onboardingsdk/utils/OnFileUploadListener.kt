/*
 * Declares the internal callbacks for a whole-file upload: success with its token, format, path
 * and progress, failure with the upload index and items, and progress updates.
 */
package com.tallatia.mobile.onboardingsdk.utils

import com.tallatia.mobile.onboardingsdk.models.ChunkItem
import com.tallatia.mobile.onboardingsdk.models.UploadItem

internal interface OnFileUploadListener {
    fun onSuccessUpload(uploadToken: String, format: String, filepath: String, progress: Int)
    fun onFailedUpload(uploadIndex: Int, chunkItem: ChunkItem, uploadItem: UploadItem)
    fun onPublishProgress(progress: Int)
}
