package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictRecording;
import com.sollevia.netgem.eetv.core.model.ConflictRecordingsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the box's answer to a recording request that may conflict: a success flag, a reason, an
 * optional timer and a list of conflicting recordings. toConflictData converts these into a
 * ConflictRecordingsData, turning each nested entry into a ConflictRecording.
 */
public class ConflictRecordingsBoxResponse {

    private boolean success;
    private String reason;
    private ConflictRecordingBoxResponse timer;
    private List<ConflictRecordingBoxResponse> conflicts;

    public ConflictRecordingsBoxResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Reason and success are always copied, while the timer and the list are copied only when they
     * are non-null.
     */
    public ConflictRecordingsData toConflictData() {
        ConflictRecordingsData conflictRecordingsData = new ConflictRecordingsData();
        conflictRecordingsData.setReason(reason);
        // When timer is null, the conflict recording on the result is not set.
        if (timer != null) {
            conflictRecordingsData.setConflictRecording(timer.toConflictRecording());
        }
        conflictRecordingsData.setSuccess(success);

        // The list of conflicts is stored through setValidatedRecordings. When it is null that
        // setter is never called; an empty list produces an empty list.
        if (conflicts != null) {
            // The output list is created with the input's size, and the conversion keeps the input
            // order.
            List<ConflictRecording> conflictRecordings = new ArrayList<>(conflicts.size());
            for (ConflictRecordingBoxResponse r : conflicts) {
                conflictRecordings.add(r.toConflictRecording());
            }
            conflictRecordingsData.setValidatedRecordings(conflictRecordings);
        }

        return conflictRecordingsData;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ConflictRecordingBoxResponse getTimer() {
        return timer;
    }

    public void setTimer(ConflictRecordingBoxResponse timer) {
        this.timer = timer;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ConflictRecordingBoxResponse> getConflicts() {
        return conflicts;
    }

    public void setConflicts(List<ConflictRecordingBoxResponse> conflicts) {
        this.conflicts = conflicts;
    }
}
