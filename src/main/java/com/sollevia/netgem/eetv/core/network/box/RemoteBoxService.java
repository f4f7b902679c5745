/*
 * Declares the box's remote-control endpoints as Retrofit GET calls: single key and keyboard key
 * presses; starting, stopping and keeping alive a repeated key; and reading and setting the
 * volume. Every call except getVolume takes a prebuilt query map. Only startRepeatKey and
 * getVolume decode a response body.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.network.box.response.KeyIdBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.VolumeBoxResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface RemoteBoxService {

    @GET("RemoteControl/KeyHandling/sendKey")
    Call<Void> sendKey(@QueryMap Map<String, String> params);

    @GET("RemoteControl/KeyHandling/sendKBKey")
    Call<Void> sendKeyboardKey(@QueryMap Map<String, String> params);

    @GET("RemoteControl/KeyHandling/startRepeatKey")
    Call<KeyIdBoxResponse> startRepeatKey(@QueryMap Map<String, String> params);

    @GET("RemoteControl/KeyHandling/stopRepeatKey")
    Call<Void> stopRepeatKey(@QueryMap Map<String, String> params);

    @GET("RemoteControl/KeyHandling/keepAliveRepeatKey")
    Call<Void> keepAliveRepeatKey(@QueryMap Map<String, String> params);

    @GET("RemoteControl/Volume/get")
    Call<VolumeBoxResponse> getVolume();

    @GET("RemoteControl/Volume/set")
    Call<Void> setVolume(@QueryMap Map<String, String> params);

}
