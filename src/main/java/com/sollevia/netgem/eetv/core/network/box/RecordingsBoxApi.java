/*
 * Handles recordings on the box through the RecordingsBoxService that BoxRetrofitManager provides:
 * listing, single and batch deletion, summaries, keeping replays, and opening or killing video
 * sessions. Each method turns the app request into box form with a matching BoxRequest helper,
 * runs the call synchronously and maps the reply body to a model. Caught exceptions go through
 * convertToNetgemException. How a non-success status is handled differs from method to method, so
 * check each one before relying on it.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.SummaryInfo;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.RecordingsApi;
import com.sollevia.netgem.eetv.core.network.box.request.DeleteRecordingBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.DeleteRecordingsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetRecordingsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetSummaryInfoBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetVideoSessionBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.KeepReplayBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.RecordingsBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SuccessCheckBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SummaryInfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.VideoSessionBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;
import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RecordingsBoxApi extends BaseApi implements RecordingsApi {
    /**
     * Returns a list of Recordings from the Box; a failed request throws a NetgemException,
     * and recordings that fail to convert are skipped.
     *
     * @return Recordings
     */
    @Override
    public List<Recording> getRecordings(GetRecordingsRequest request) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<List<RecordingsBoxResponse>> responseCall = recordingsBoxService.getRecordings(GetRecordingsBoxRequest.create(request));
            retrofit2.Response<List<RecordingsBoxResponse>> response = responseCall.execute();
            List<Recording> recordings = new ArrayList<>();
            List<RecordingsBoxResponse> recordingsResponse = response.body();
            // A non-success status skips the loop, so the caller receives an empty list and
            // nothing is thrown. Only exceptions from the call itself, or from reading the body,
            // are converted.
            if (response.isSuccessful()) {
                for (RecordingsBoxResponse c : recordingsResponse) {
                    try {
                        recordings.add(c.toRecording());
                    } catch (Exception e) {
                        // An item that fails to convert is skipped; later valid items are still
                        // added.
                        continue;
                    }
                }
            }
            return recordings;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * The pin code is passed beside the query map. The body is converted to a
     * RecordingDeletedStatus without checking the HTTP status.
     */
    @Override
    public RecordingDeletedStatus deleteRecording(DeleteRecordingRequest request) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<SuccessCheckBoxResponse> responseCall = recordingsBoxService.deleteRecording(DeleteRecordingBoxRequest.create(request), request.getPinCode());
            retrofit2.Response<SuccessCheckBoxResponse> response = responseCall.execute();
            SuccessCheckBoxResponse body = response.body();
            return body.toRecordingDeleteStatus();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Returns the batch statuses exactly as the box sent them. Retrofit's body() is null for a
     * non-success response, so callers may receive null.
     */
    @Override
    public List<RecordingBatchDeletedStatus> deleteRecordings(List<DeleteRecordingsRequest> request) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<List<RecordingBatchDeletedStatus>> responseCall = recordingsBoxService.deleteRecordings(DeleteRecordingsBoxRequest.create(request));
            retrofit2.Response<List<RecordingBatchDeletedStatus>> response = responseCall.execute();
            return response.body();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Works like LiveBoxApi.getVideoSession, but the service instance is taken without a session
     * id. A null or non-success response is thrown as NetgemException through the same catch.
     */
    @Override
    public VideoSession getVideoSession(GetVideoSessionRequest request) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Map<String, String> parameters = GetVideoSessionBoxRequest.createParameters(request);
            Call<VideoSessionBoxResponse> responseCall = recordingsBoxService.getVideoSession(parameters, request.getPinCode());
            retrofit2.Response<VideoSessionBoxResponse> response = responseCall.execute();
            if (response == null || !response.isSuccessful()) {
                throw new NetgemException();
            } else {
                return response.body().toVideoSession();
            }
        } catch (Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }

    /**
     * The body is mapped to SummaryInfo without a status check. Any Throwable raised along the way
     * is converted.
     */
    @Override
    public SummaryInfo hasBestBitsSummary(GetSummaryInfoRequest request) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<SummaryInfoBoxResponse> responseCall = recordingsBoxService.hasBestBitsSummary(GetSummaryInfoBoxRequest.create(request));
            retrofit2.Response<SummaryInfoBoxResponse> response = responseCall.execute();

            return response.body().toSummaryInfo();
        } catch (Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }

    /**
     * Closes the session with this id on the box. The result is only whether the reply status was
     * a success.
     */
    @Override
    public Boolean killVideoSession(String sessionId) throws NetgemException {
        try {
            RecordingsBoxService recordingsBoxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<Void> responseCall = recordingsBoxService.killVideoSession(sessionId);
            retrofit2.Response<Void> response = responseCall.execute();

            return response.isSuccessful();
        } catch (Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }

    /**
     * Only IOException is converted here. Other exceptions, such as one from
     * KeepReplayBoxRequest.create, propagate unchanged.
     */
    @Override
    public Boolean keepReplay(KeepReplayRequest replayRequest) throws NetgemException {
        try {
            RecordingsBoxService boxService = BoxRetrofitManager.getInstance().getRecordingsBoxService();
            Call<Void> responseCall = boxService.keepReplay(KeepReplayBoxRequest.create(replayRequest));
            retrofit2.Response<Void> response = responseCall.execute();
            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }
}
