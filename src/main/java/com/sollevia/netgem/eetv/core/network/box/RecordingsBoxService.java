/*
 * Declares the Retrofit endpoints for recordings on the box: listing them, opening and ending a
 * playback session, keeping a replay, checking for a summary, and deleting one or many recordings.
 * Retrofit builds the implementation, and each method returns an unexecuted Call that the caller
 * runs. Most methods take their parameters as a query map built elsewhere.
 */
package com.sollevia.netgem.eetv.core.network.box;

import android.support.annotation.Nullable;

import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.model.SessionPinWrapper;
import com.sollevia.netgem.eetv.core.network.box.request.DeleteRecordingsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.core.network.box.response.RecordingsBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SuccessCheckBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SummaryInfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.VideoSessionBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RecordingsBoxService {

    @GET("PVR/Records/getList")
    Call<List<RecordingsBoxResponse>> getRecordings(@QueryMap Map<String, String> customParams);

    /**
     * A POST that sends the session parameters in the query string and the PIN wrapper as the JSON
     * body. The body may be null.
     */
    @POST("PVR/Records/session")
    Call<VideoSessionBoxResponse> getVideoSession(@QueryMap Map<String, String> map, @Body @Nullable SessionPinWrapper pinWrapper);

    @GET("PVR/Records/keepReplay")
    Call<Void> keepReplay(@QueryMap Map<String, String> customParams);

    @GET("PVR/Records/killSession")
    Call<Void> killVideoSession(@Query("sessionId") String sessionId);

    @GET("PVR/Records/hasBestBitsSummary")
    Call<SummaryInfoBoxResponse> hasBestBitsSummary(@QueryMap Map<String, String> customParams);

    @POST("PVR/Records/delete")
    Call<SuccessCheckBoxResponse> deleteRecording(@QueryMap Map<String, String> customParams, @Body @Nullable PinWrapperRequest pinWrapper);

    /**
     * Batch delete carries every item in the request body rather than the query string, and the
     * box answers with a list of per-recording statuses.
     */
    @POST("PVR/Records/deleteBatch")
    Call<List<RecordingBatchDeletedStatus>> deleteRecordings(@Body List<DeleteRecordingsBoxRequest> requests);
}
