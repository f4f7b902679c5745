/*
 * Declares calls to list, fetch, delete and create scheduled recording timers, and to unskip an
 * episode occurrence, each throwing NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.MasterUnskipEpisodeCommand;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;
import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

import java.util.List;

public interface TimersApi {

    List<Timer> getTimers(GetTimersRequest getTimersRequest) throws NetgemException;

    boolean deleteScheduledTimer(DeleteScheduledTimerRequest deleteScheduledTimerRequest)
            throws NetgemException;

    /**
     * Takes a BoxOperation alongside the request and returns a MasterCreateRecordingCommand rather
     * than the created Timer.
     */
    MasterCreateRecordingCommand createScheduledRecording(CreateScheduledRecordingRequest createScheduledRecordingRequest,
                                                          BoxOperation boxOperation)
            throws NetgemException;

    /**
     * Returns a MasterUnskipEpisodeCommand, not a boolean, so callers get a command object back.
     */
    MasterUnskipEpisodeCommand unskipOccurrence(UnskipOccurrenceRequest unskipOccurrenceRequest) throws NetgemException;

    /**
     * Single-timer lookup by GetTimerRequest, next to getTimers, which returns a list.
     */
    Timer getTimer(GetTimerRequest getTimerRequest) throws NetgemException;
}
