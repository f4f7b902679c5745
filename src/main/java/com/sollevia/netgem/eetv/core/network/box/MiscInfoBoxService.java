/*
 * Retrofit endpoints for PVR status and pin-code checks, with paths relative to the configured
 * base URL. The pin is sent as the pinCode query parameter.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.network.box.response.MiscInfoPackageBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SuccessCheckBoxResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MiscInfoBoxService {

    @GET("PVR/Status/getInfo")
    Call<MiscInfoPackageBoxResponse> getMiscInformations();

    @GET("Live/Settings/checkCode")
    Call<SuccessCheckBoxResponse> checkPinCode(@Query("pinCode") String pinCode);
}
