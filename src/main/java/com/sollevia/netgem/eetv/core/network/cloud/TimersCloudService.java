/*
 * Retrofit declaration of the timer endpoints. Listing posts to npvr/list, the same path the
 * recording service uses. The five command methods all POST to ntgcmd with the same response type,
 * so the server can tell them apart only by the serialised body. Listing parses a JSON array of
 * TimerCloudResponse, and each command returns a PlatformCommandImmediateResponse.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledSeriesRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteSeriesScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetTimersCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.UnskipEpisodeInSeriesCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.PlatformCommandImmediateResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.TimerCloudResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TimersCloudService {

    /**
     * The result is parsed into TimerCloudResponse items, which TimersCloudApi maps to Timer.
     */
    @POST("npvr/list")
    Call<List<TimerCloudResponse>> getTimers(@Body GetTimersCloudRequest request);

    @POST("ntgcmd")
    Call<PlatformCommandImmediateResponse> createScheduledRecording(
            @Body CreateScheduledRecordingCloudRequest timersRequest);

    @POST("ntgcmd")
    Call<PlatformCommandImmediateResponse> createSeriesScheduledRecording(
            @Body CreateScheduledSeriesRecordingCloudRequest timersRequest);

    @POST("ntgcmd")
    Call<PlatformCommandImmediateResponse> deleteScheduledTimer(
            @Body DeleteScheduledRecordingCloudRequest timersRequest);

    @POST("ntgcmd")
    Call<PlatformCommandImmediateResponse> deleteSeriesScheduledTimer(
            @Body DeleteSeriesScheduledRecordingCloudRequest deleteSeriesScheduledRecordingCloudRequest);

    /**
     * Callers must handle or declare NetgemException at compile time.
     * TimersCloudApi.unskipOccurrence does so through its own throws clause.
     */
    @POST("ntgcmd")
    Call<PlatformCommandImmediateResponse> unskipOccurrence(
            @Body UnskipEpisodeInSeriesCloudRequest unskipOccurrenceRequest)
            throws NetgemException;

}
