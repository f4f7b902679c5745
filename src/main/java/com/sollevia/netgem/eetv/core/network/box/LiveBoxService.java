/*
 * Declares the Retrofit endpoints that LiveBoxApi uses for zapping, flicking live or recorded
 * content, and opening video sessions. The relative paths resolve against the base URL that
 * BoxRetrofitManager configures.
 */
package com.sollevia.netgem.eetv.core.network.box;

import android.support.annotation.Nullable;

import com.sollevia.netgem.eetv.core.model.SessionPinWrapper;
import com.sollevia.netgem.eetv.core.network.box.response.VideoSessionBoxResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface LiveBoxService {

    /**
     * Each map entry becomes a query parameter, so the keys must match the names the box expects.
     */
    @GET("Live/CurrentContent/setLiveChannel")
    Call<Void> flickLive(@QueryMap Map<String, String> request);

    @GET("Live/CurrentContent/setRecording")
    Call<Void> flickRecording(@QueryMap Map<String, String> request);

    @POST("Live/Channels/zap")
    Call<Void> goToChannel(@Query("zap") int channelNumber);

    @POST("Live/Channels/session")
    Call<VideoSessionBoxResponse> getVideoSession(@QueryMap Map<String, String> request, @Body @Nullable SessionPinWrapper sessionPinWrapper);
}
