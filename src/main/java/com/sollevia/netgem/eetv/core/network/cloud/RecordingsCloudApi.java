/*
 * Cloud implementation of RecordingsApi. getRecordings and deleteRecording convert the generic
 * request into its cloud request form and run the call synchronously through the recording service
 * from CloudRetrofitManager. Any exception they raise is passed through convertToNetgemException.
 * Four of the remaining operations have no cloud counterpart here and throw
 * UnsupportedOperationException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.SummaryInfo;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.RecordingsApi;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetRecordingsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.RecordingResponse;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;
import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RecordingsCloudApi extends BaseApi implements RecordingsApi {

    public RecordingsCloudApi() {
        super();
    }

    @Override
    public List<Recording> getRecordings(GetRecordingsRequest request) throws NetgemException {
        try {
            Call<List<RecordingResponse>> call = CloudRetrofitManager.getInstance().getRecordingService()
                    .getRecordings(GetRecordingsCloudRequest.create(request));
            Response<List<RecordingResponse>> result = call.execute();

            // No status check is made. A non-2xx reply leaves the body null, so size() below
            // throws; the catch converts that exception like any other failure.
            List<RecordingResponse> recordingResponses = result.body();
            // Each cloud record maps to one Recording, in the same order. For example, 12
            // responses give a list of 12 recordings, and an empty array gives an empty list
            // rather than null.
            List<Recording> recordings = new ArrayList<>(recordingResponses.size());
            for (RecordingResponse cloudRecording : recordingResponses) {
                recordings.add(cloudRecording.toRecording());
            }

            return recordings;

        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public VideoSession getVideoSession(GetVideoSessionRequest request) throws NetgemException {
        // UnsupportedOperationException is unchecked, so it reaches callers directly rather than
        // as a NetgemException.
        throw new UnsupportedOperationException();
    }

    @Override
    public RecordingDeletedStatus deleteRecording(DeleteRecordingRequest request) throws NetgemException {
        try {
            Call<Void> call = CloudRetrofitManager.getInstance().getRecordingService()
                    .deleteRecording(DeleteRecordingCloudRequest.create(request));
            // Only exceptions from sending or converting surface here. The response and its status
            // are not inspected.
            call.execute();

        } catch (Exception e) {
            throw convertToNetgemException(e);
        }

        // Every path that does not throw returns null rather than a RecordingDeletedStatus.
        return null;
    }

    @Override
    public List<RecordingBatchDeletedStatus> deleteRecordings(List<DeleteRecordingsRequest> list)
            throws NetgemException {
        return null;
    }

    @Override
    public SummaryInfo hasBestBitsSummary(GetSummaryInfoRequest request) throws NetgemException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean killVideoSession(String sessionId) throws NetgemException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean keepReplay(KeepReplayRequest replayRequest) throws NetgemException {
        throw new UnsupportedOperationException();
    }

}
