// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterApiClient (not served by any registry): its
// services call the server named by the system property "twitter.api.url" (default below) over HTTP.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.SearchService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    public static final String API_URL_PROPERTY = "twitter.api.url";
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8089/";

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    public SearchService getSearchService() {
        // Read on each call, so the setting may change after the client is created.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
                .client(HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(SearchService.class);
    }
}
