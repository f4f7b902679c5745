/*
 * Retrofit declaration of the two pairing-list GET endpoints, resolved against the base URL of the
 * Retrofit instance that creates the service.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.response.DeviceListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface PairingListCloudService {

    /**
     * no-cache makes any HTTP cache revalidate with the server, so a stored copy is never returned
     * without a check.
     */
    @Headers("Cache-Control: no-cache")
    @GET("device/list")
    Call<DeviceListResponse> getPairedDevices();

    @Headers("Cache-Control: no-cache")
    @GET("device/unregister")
    Call<ResponseBody> unregisterCurrentDeviceFromBox();

}
