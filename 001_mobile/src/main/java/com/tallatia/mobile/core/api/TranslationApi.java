/*
 * Retrofit interface whose single GET fetches translations/{code}.json relative to the Retrofit
 * base URL and returns the raw body for the caller to parse.
 */
package com.tallatia.mobile.core.api;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * API interface for fetching translations
 */
public interface TranslationApi {
    @GET("translations/{code}.json")
    @NotNull
    Call<ResponseBody> fetchTranslations(@Path("code") @NotNull String tallatiaLanguageCode);
}
