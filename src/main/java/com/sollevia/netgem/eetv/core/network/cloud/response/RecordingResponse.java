package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;

import java.util.Date;
import java.util.List;

/**
 * Converts a recording entry from the cloud into a Recording model, with its first box event as
 * the program.
 */
public class RecordingResponse {

    private long id;
    private String channelId;
    private long startTime;
    private long endTime;
    private String name;
    private List<ProgramBoxResponse> events;

    public Recording toRecording() {
        Recording recording = new Recording();
        // The numeric id is stored as its decimal string.
        recording.setId(String.valueOf(id));
        recording.setName(name);
        // Start and end are in seconds and are scaled to milliseconds for Date.
        recording.setStartTime(new Date(startTime * 1000L));
        recording.setEndTime(new Date(endTime * 1000L));

        if(events != null && !events.isEmpty()) {
            // The program and the original program each get the result of their own toProgram call
            // on the first event; a null or empty list leaves both unset.
            recording.setProgram(events.get(0).toProgram());
            recording.setOriginalProgram(events.get(0).toProgram());
        }

        return recording;
    }

}
