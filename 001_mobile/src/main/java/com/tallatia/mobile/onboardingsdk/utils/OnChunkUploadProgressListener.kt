/*
 * Declares the internal callbacks that a chunked upload reports through: per-chunk success or
 * failure, progress, and completion of all chunks.
 */
package com.tallatia.mobile.onboardingsdk.utils

import com.tallatia.mobile.onboardingsdk.models.Chunk

internal interface OnChunkUploadProgressListener {
    fun onSuccessChunkUpload()
    fun onFailedChunkUpload(chunk: Chunk)
    fun publishChunkProgress(progress: Int)
    fun onCompleteChunksUpload()
}
