/*
 * Declares the recording calls: listing recordings, opening and ending video sessions, keeping a
 * replay, fetching a summary and deleting one or many recordings. Every call reports failure as
 * NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.SummaryInfo;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;
import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;

import java.util.List;

public interface RecordingsApi {

    List<Recording> getRecordings(GetRecordingsRequest getRecordingsRequest)
            throws NetgemException;

    /**
     * Has the same signature as getVideoSession in LiveApi, so one class implementing both
     * interfaces satisfies both with a single method.
     */
    VideoSession getVideoSession(GetVideoSessionRequest getVideoSessionRequest)
            throws NetgemException;

    /**
     * Takes only the session id string and returns a boxed Boolean.
     */
    Boolean killVideoSession(String sessionId) throws NetgemException;

    Boolean keepReplay(KeepReplayRequest keepReplayRequest) throws NetgemException;

    /**
     * Despite the has prefix, returns a SummaryInfo object rather than a boolean.
     */
    SummaryInfo hasBestBitsSummary(GetSummaryInfoRequest getSummaryInfoRequest)
            throws NetgemException;

    RecordingDeletedStatus deleteRecording(DeleteRecordingRequest request) throws NetgemException;

    /**
     * Batch form of deleteRecording: takes a list of DeleteRecordingsRequest and returns a list of
     * RecordingBatchDeletedStatus rather than the single-item status type.
     */
    List<RecordingBatchDeletedStatus> deleteRecordings(List<DeleteRecordingsRequest> deleteRecordingsRequests) throws NetgemException;
}
