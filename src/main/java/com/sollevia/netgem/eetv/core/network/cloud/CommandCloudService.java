package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.request.GetCommandsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.PlatformCommandCloudResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommandCloudService {
    /**
     * Relative path that resolves under the command host plus the appended slash.
     */
    @POST("list")
    Call<List<PlatformCommandCloudResponse>> getCommands(@Body GetCommandsCloudRequest request);
}
