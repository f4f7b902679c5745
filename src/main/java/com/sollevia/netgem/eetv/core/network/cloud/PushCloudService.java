/*
 * Retrofit declaration of the endpoint that POSTs a push token update as the JSON request body.
 * Call<Void> means no response body is parsed.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.box.request.UpdatePushTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushCloudService {

    @POST("device/push")
    Call<Void> updatePushToken(@Body UpdatePushTokenRequest updatePushTokenRequest);

}
