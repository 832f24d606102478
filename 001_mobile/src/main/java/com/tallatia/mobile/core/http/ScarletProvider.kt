/*
 * Builds a Scarlet WebSocket API for the authorize-data endpoint. The region-specific URL is
 * switched to wss and connected through an OkHttp client with 30-second timeouts. Messages are
 * converted by GsonMessageAdapter, streams are exposed as RxJava2 types, and the given lifecycle
 * registry drives the connection.
 */
package com.tallatia.mobile.core.http

import android.content.Context

import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Provider for authorize-data socket API.
 */
class ScarletProvider(private val context: Context,
                       private val lifecycleRegistry: LifecycleRegistry) {

    /**
     * Each call builds a new OkHttp client and Scarlet instance, and nothing is cached.
     */
    fun createWebSocketApi(): SocketApi {
        val urlPath = TallatiaConstants.AUTHORIZE_DATA_ENDPOINT
        val baseUrl = AuthV3ApiManager.getInstance(context).getUrlWithRegion(urlPath)
        val socketUrl = baseUrl.replace("https", "wss")
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        return Scarlet.Builder()
            .webSocketFactory(okHttpClient.newWebSocketFactory(socketUrl))
            .addMessageAdapterFactory(GsonMessageAdapter.GsonMessageAdapterFactory())
            .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
            .lifecycle(lifecycleRegistry)
            .build()
            .create<SocketApi>()
    }
}
