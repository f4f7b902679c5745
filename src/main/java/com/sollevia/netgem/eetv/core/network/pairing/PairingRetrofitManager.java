/*
 * Builds Retrofit services for the pairing calls. getPairingService creates a new OkHttp client
 * with basic logging and 30-second timeouts, plus a new Gson-backed Retrofit instance, on every
 * call. As a result, services share no connection pool with one another. The instance is created
 * when the class loads, so getInstance normally returns it directly.
 */
package com.sollevia.netgem.eetv.core.network.pairing;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PairingRetrofitManager {

    private static PairingRetrofitManager ourInstance = new PairingRetrofitManager();
    private String mBaseUrl = "";

    public static PairingRetrofitManager getInstance() {
        if (ourInstance == null) {
            synchronized (PairingRetrofitManager.class) {
                ourInstance = new PairingRetrofitManager();
            }
        }
        return ourInstance;
    }

    /**
     * baseUrl must be an absolute http or https URL, or Retrofit throws. Callers pass the box
     * address here and give full URLs to each call.
     */
    public PairingRetrofitService getPairingService(String baseUrl) {
        OkHttpClient.Builder httpClient = getLoggingInterceptorHttpClientBuilder();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(PairingRetrofitService.class);
    }

    @NonNull
    private OkHttpClient.Builder getLoggingInterceptorHttpClientBuilder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Pairing bodies carry secrets, device keys and tokens, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }
}
