/*
 * Lazily builds and caches one Retrofit client for the translations base URL, using 20-second
 * connect, write and read timeouts and Gson conversion. Later getRetrofit calls return that cached
 * client.
 */
package com.tallatia.mobile.core.api

import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

interface ApiProvider {
    companion object RetrofitSingleton {
        private var retrofit: Retrofit? = null
        fun getRetrofit(): Retrofit {
            // The base URL is read on every call but is only applied when no client is cached yet.
            val baseUrl = TallatiaConstants.TRANSLATIONS_BASEURL
            if (retrofit == null) {
                val okHttpClientBuilder = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }
    }
}
