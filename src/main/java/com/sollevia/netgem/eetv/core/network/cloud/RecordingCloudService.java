/*
 * Retrofit declaration of the cloud recording endpoints. Both send their request object as a JSON
 * body in a POST.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetRecordingsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.RecordingResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RecordingCloudService {

    /**
     * The reply is read as a JSON array of RecordingResponse. TimersCloudService posts to the same
     * npvr/list path.
     */
    @POST("npvr/list")
    Call<List<RecordingResponse>> getRecordings(@Body GetRecordingsCloudRequest request);

    /**
     * Void means no response body is read, only whether the call completes.
     */
    @POST("delete")
    Call<Void> deleteRecording(@Body DeleteRecordingCloudRequest request);

}
