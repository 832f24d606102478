/*
 * Uploads one file to the server in chunks, one chunk per request. The constructor splits the file
 * named by the UploadItem into a ChunkItem and stores it, with its chunk count, back on that
 * UploadItem. From then on the UploadItem carries the upload's state: chunks, token, current
 * upload index and the listener that hears the outcome. processUpload requests an upload token
 * that describes the whole file and its chunk hashes, then hands off to performUploadSingleChunk.
 * That method sends the chunks one after another, each next request starting only from the
 * previous request's success callback, and retries failed requests on the main thread with growing
 * delays.
 */
package com.tallatia.mobile.onboardingsdk.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.onboardingsdk.models.Chunk
import com.tallatia.mobile.onboardingsdk.models.ChunkItem
import com.tallatia.mobile.onboardingsdk.models.ChunkUploadResponse
import com.tallatia.mobile.onboardingsdk.models.ServiceUploadToken
import com.tallatia.mobile.onboardingsdk.models.UploadItem
import com.tallatia.mobile.onboardingsdk.models.UploadToken
import com.tallatia.mobile.verifime.VerifiMe2Manager
import kotlin.math.pow

class UploadManager {

    /**
     * Shared, mutable upload state: the constructor and the upload steps read and write its chunk
     * item, token and uploadIndex.
     */
    val uploadItem: UploadItem
    val applicationContext: Context

    constructor(uploadItem: UploadItem, applicationContext: Context) {
        this.uploadItem = uploadItem
        this.applicationContext = applicationContext

        //preparing the chunk list
        val chunkItem = ChunkItem.generateChunkItem(this.uploadItem.filePath)
        // Chunking happens here, at construction, so the chunks and hashes exist before
        // processUpload runs; processUpload handles the empty case.
        uploadItem.setChunkItem(chunkItem)

        uploadItem.setTotalChunkSize(chunkItem.chunkArrayList.size)

    }

    /**
     * Wraps the single chunk at currentIndex in a new list, because the chunk endpoint takes a
     * list; currentIndex must lie within the chunk list or get throws.
     */
    internal fun buildChunkList(currentIndex: Int, chunkItem: ChunkItem):ArrayList<Chunk>{

        val chunkList = ArrayList<Chunk>()
        chunkList.add(chunkItem.chunkArrayList.get(currentIndex))
        return chunkList

    }

    fun processUpload() {
        // A file that could not be read has no chunks: the upload fails as it would on the server.
        if (uploadItem.chunkItem.chunkArrayList.isEmpty()) {
            uploadItem.fileUploadListener.onFailedUpload(0, uploadItem.chunkItem, uploadItem)
            return
        }

        // Geocoding is turned on only for formats containing mp4, e.g. "video/mp4" gives "true"
        // and "jpeg" gives "false".
        val mimeTypeMp4:Boolean = uploadItem.format.contains("mp4")
        val geoCoding = if (mimeTypeMp4) "true" else "false"
        val fileUploadMeta = FileUtils.getInstance().generateFileUploadMeta(
            VerifiMe2Manager.getOrCreate(applicationContext).applicationCode,
            VerifiMe2Manager.getOrCreate(applicationContext).applicationId,
            uploadItem.getDocTypeId(),
            VerifiMe2Manager.getOrCreate(applicationContext).partnerScriptId,
            "true",
            geoCoding
        )

        val serviceUploadToken = ServiceUploadToken()
        serviceUploadToken.setDocumentTypeId(uploadItem.getDocTypeId())
        serviceUploadToken.setPartIndex(uploadItem.getPartIndex())
        serviceUploadToken.setMeta(fileUploadMeta)

        serviceUploadToken.setEncoding("base64")
        serviceUploadToken.setAlgorithm("sha256")
        serviceUploadToken.setFullHash(uploadItem.chunkItem.getFileToChunkBase64Hash())
        // The file size is the length of the base64 text, not the raw byte count, which matches
        // the base64 encoding declared above.
        serviceUploadToken.setFileSize(uploadItem.chunkItem.getFileToChunkBase64().length)
        // The !! throws if the chunk item has no hash list.
        serviceUploadToken.setPartHashes(uploadItem.chunkItem.getHashArrayList()!!)






        // Chunk upload starts only after the token request succeeds. The token is stored on
        // uploadItem first because uploadSingleChunk reads uploadItem.uploadToken, not its token
        // argument.
        AuthV3ApiManager.getInstance(applicationContext).postServiceUploadToken(serviceUploadToken,object : OnTallatiaQueryCompleteListener {
            override fun onComplete(rawResponse: String) {
                var uploadToken:UploadToken = Gson().fromJson<UploadToken>(rawResponse, UploadToken::class.java)
                uploadItem.setUploadToken(uploadToken.token)

                performUploadSingleChunk(uploadItem.chunkItem, uploadItem.uploadToken)
            }

            override fun onError(statusCode: Int, rawResponse: String) {
                // Token errors and transport failures both report index 0, since no chunk has been
                // sent yet.
                uploadItem.fileUploadListener.onFailedUpload(0, uploadItem.chunkItem, uploadItem)
            }

            override fun onFailure(throwable: Throwable) {
                uploadItem.fileUploadListener.onFailedUpload(0, uploadItem.chunkItem, uploadItem)
            }



        })

    }


    /**
     * Sends chunks in order, starting at uploadItem.uploadIndex, so calling this again after a
     * failure resumes at the failed chunk rather than at zero.
     */
    fun performUploadSingleChunk(chunkItem: ChunkItem, token:String) {
        // A retry after the upload token itself failed has no token yet: start over with one.
        if (token.isEmpty()) {
            processUpload()
            return
        }
        var totalSize = chunkItem.chunkArrayList.size

        // One counter serves the whole upload: it rises on each failure, is not reset on success,
        // and each request receives its value at send time.
        var retryCount = 0

        val onChunkUploadProgressListener = object : OnChunkUploadProgressListener{

            override fun onCompleteChunksUpload() {
                uploadItem.fileUploadListener.onSuccessUpload(token, uploadItem.format, uploadItem.filePath, 100)

            }

            override fun publishChunkProgress(percentage: Int) {
                uploadItem.fileUploadListener.onPublishProgress(percentage)
            }

            override fun onSuccessChunkUpload() {
                // Progress uses integer division over all chunks: index 2 of 5 chunks gives
                // (3*100)/5 = 60, and the last index gives 100.
                val percentage = ((uploadItem.uploadIndex+1) * 100) / totalSize
                Log.d("onSuccessChunkUpload", "Progress $percentage")
                publishChunkProgress(percentage)
                if (uploadItem.uploadIndex==totalSize-1){
                    onCompleteChunksUpload()

                }else{
                    // The index is advanced on uploadItem before the send, so a later failure or
                    // resume refers to this next chunk.
                    uploadItem.uploadIndex++
                    uploadSingleChunk(chunkItem, buildChunkList(uploadItem.uploadIndex, chunkItem), uploadItem.uploadIndex, retryCount, this)
                }
            }

            // Delays are 2^retryCount seconds. On transport errors, the first three failures retry
            // after 2, 4 and 8 seconds, and the fourth request, sent with retryCount 3, reports
            // failure directly from uploadSingleChunk. A response listing failed chunks always
            // comes here, so its fourth failure waits 16 seconds and then reports failure.
            override fun onFailedChunkUpload(chunk: Chunk) {
                retryCount++

                val handler = Handler(Looper.getMainLooper())

                val chunkUploadProgressListener = this


                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (retryCount<=3){
                            // uploadItem.uploadIndex does not change on failure, so the same chunk
                            // is sent again.
                            uploadSingleChunk(chunkItem, buildChunkList(uploadItem.uploadIndex, chunkItem), uploadItem.uploadIndex, retryCount, chunkUploadProgressListener)
                        }else{
                            Log.d("onFailedChunkUpload", "Failed at index ${uploadItem.uploadIndex}")
                            uploadItem.fileUploadListener.onFailedUpload(uploadItem.uploadIndex, chunkItem, uploadItem)
                        }

                    }
                }, 2.0.pow(retryCount).toLong() *1000 ) //retry 3x the max before giving up.


            }

        }


        //start with the chunk at the current upload index
        uploadSingleChunk(chunkItem, buildChunkList(uploadItem.uploadIndex, chunkItem), uploadItem.uploadIndex, retryCount, onChunkUploadProgressListener)



    }



    /**
     * Resends only the listed chunk indexes, in list order. indexList must be non-empty, because
     * the first send reads indexList[0]. This overload tracks its position in the local i, leaves
     * uploadItem.uploadIndex untouched and does not check the token.
     */
    fun performUploadSingleChunk(chunkItem: ChunkItem, token:String, indexList:List<Int>) {
        var totalSize = indexList.size
        var retryCount = 0
        var i = 0

        val onChunkUploadProgressListener = object : OnChunkUploadProgressListener{

            override fun onCompleteChunksUpload() {
                uploadItem.fileUploadListener.onSuccessUpload(token, uploadItem.format, uploadItem.filePath, 100)

            }

            override fun publishChunkProgress(percentage: Int) {
                uploadItem.fileUploadListener.onPublishProgress(percentage)
            }

            override fun onSuccessChunkUpload() {
                // Progress is relative to the listed chunks: the second of four listed indexes
                // gives (2*100)/4 = 50.
                val percentage = ((i+1) * 100) / totalSize
                Log.d("onSuccessChunkUpload", "Progress $percentage")
                publishChunkProgress(percentage)

                if (i==totalSize-1){
                    onCompleteChunksUpload()

                }else{
                    i++
                    uploadSingleChunk(chunkItem, buildChunkList(indexList[i], chunkItem), indexList[i], retryCount, this)
                }
            }

            override fun onFailedChunkUpload(chunk: Chunk) {
                retryCount++

                val handler = Handler(Looper.getMainLooper())

                val chunkUploadProgressListener = this


                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (retryCount<=3){
                            uploadSingleChunk(chunkItem, buildChunkList(indexList[i], chunkItem), indexList[i], retryCount, chunkUploadProgressListener)
                        }else{
                            Log.d("onFailedChunkUpload", "Failed at index ${indexList[i]}")
                            // Failure is reported with the chunk's real index taken from the list,
                            // not with its position i.
                            uploadItem.fileUploadListener.onFailedUpload(indexList[i], chunkItem, uploadItem)
                        }

                    }
                }, 2.0.pow(retryCount).toLong() *1000 ) //retry 3x the max before giving up.


            }

        }


        //upload the first chunks only
        uploadSingleChunk(chunkItem, buildChunkList(indexList[i], chunkItem), indexList[i], retryCount, onChunkUploadProgressListener)



    }

    /**
     * Sends one request carrying chunkList, with the token, format and location taken from
     * uploadItem, and routes the outcome to listener.
     */
    internal fun uploadSingleChunk(chunkItem: ChunkItem, chunkList:ArrayList<Chunk>, uploadIndex: Int,  retryCount: Int, listener: OnChunkUploadProgressListener) {
        Log.d("UPLOAD INDEX", "${uploadIndex}")

        val onTallatiaQueryCompleteListener = object : OnTallatiaQueryCompleteListener {
            override fun onComplete(rawResponse: String?) {

                val chunkUploadResponse: ChunkUploadResponse =
                    Gson().fromJson<ChunkUploadResponse>(rawResponse, ChunkUploadResponse::class.java)


                // The server can answer normally yet list failed chunk indexes; only a null or
                // empty list counts as success.
                if (chunkUploadResponse.getFailedChunkIndex() == null || chunkUploadResponse.getFailedChunkIndex().isEmpty()){
                    listener.onSuccessChunkUpload()
                }else{ //a chunk failed to upload, retry it
                        listener.onFailedChunkUpload(chunkList[0])

                }





            }

            override fun onError(statusCode: Int, rawResponse: String?) {
                // retryCount is the value captured when this request was sent; at 3 or more, the
                // upload is abandoned here without going through the listener's retry.
                if (retryCount >= 3){
                    uploadItem.fileUploadListener.onFailedUpload(uploadIndex, chunkItem, uploadItem)
                    return
                }else {


                    listener.onFailedChunkUpload(chunkList[0])


                }
            }

            override fun onFailure(throwable: Throwable?) {

                if (retryCount >= 3){
                    uploadItem.fileUploadListener.onFailedUpload(uploadIndex, chunkItem, uploadItem)
                    return
                }else {

                    listener.onFailedChunkUpload(chunkList[0])


                }
            }

        }

        AuthV3ApiManager.getInstance(applicationContext).postBinaryApiFilesChunk(uploadItem.docTypeId, uploadItem.format, uploadItem.filePath, uploadItem.uploadToken, uploadItem.latitude, uploadItem.longitude, uploadItem.signatureJsonPath, "base64", "sha256", uploadItem.format, chunkList, onTallatiaQueryCompleteListener)




    }
}
