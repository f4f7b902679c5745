/*
 * Implements the timers API against the box: listing and fetching scheduled timers, scheduling a
 * recording, deleting a timer and unskipping an occurrence. Each method builds box parameters from
 * the generic request, runs the TimersBoxService call synchronously and maps the response into
 * model objects. The methods differ on failure. getTimers and getTimer return null for an
 * unsuccessful status, createScheduledRecording throws, deleteScheduledTimer returns false, and
 * unskipOccurrence looks only at whether a body arrived. Exceptions raised inside go through
 * convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.MasterUnskipEpisodeCommand;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.TimersApi;
import com.sollevia.netgem.eetv.core.network.box.request.CreateScheduledRecordingBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.DeleteScheduledTimerBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetTimerBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetTimersBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.UnskipOccurrenceBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.ConflictRecordingsBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.OccurrenceConflictBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.TimersBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;
import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TimersBoxApi extends BaseApi implements TimersApi {

    @Override
    public List<Timer> getTimers(GetTimersRequest request) throws NetgemException {
        try {
            Call<List<TimersBoxResponse>> call = BoxRetrofitManager.getInstance().getTimersBoxService().getTimers(
                    GetTimersBoxRequest.create());
            Response<List<TimersBoxResponse>> response = call.execute();
            List<TimersBoxResponse> timersBoxResponses = response.body();
            // Stays null when the status is unsuccessful, so callers must handle a null result as
            // well as an empty list.
            List<Timer> list = null;
            if (response.isSuccessful()) {
                list = new ArrayList<>(timersBoxResponses.size());
                for (TimersBoxResponse t : timersBoxResponses) {
                    list.add(t.toTimer());
                }
            }
            return list;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public MasterCreateRecordingCommand createScheduledRecording(CreateScheduledRecordingRequest request, BoxOperation boxOperation) throws NetgemException {
        try {
            Call<ConflictRecordingsBoxResponse> call = BoxRetrofitManager.getInstance().getTimersBoxService().createScheduledRecording(
                    CreateScheduledRecordingBoxRequest.create(request));
            Response<ConflictRecordingsBoxResponse> response = call.execute();

            if (!response.isSuccessful()) {
                throw new NetgemException();
            }

            ConflictRecordingsBoxResponse conflictRecordingsBoxResponse = response.body();
            return conflictRecordingsBoxResponse == null || conflictRecordingsBoxResponse.isSuccess() ? null :
                    new MasterCreateRecordingCommand(conflictRecordingsBoxResponse.toConflictData());
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }


    @Override
    public boolean deleteScheduledTimer(DeleteScheduledTimerRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getTimersBoxService().deleteScheduledTimer(
                    DeleteScheduledTimerBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }


    @Override
    public Timer getTimer(GetTimerRequest request) throws NetgemException {
        try {
            Call<TimersBoxResponse> call = BoxRetrofitManager.getInstance().getTimersBoxService().getTimer(GetTimerBoxRequest.create(request));
            Response<TimersBoxResponse> response = call.execute();
            Timer timer = null;
            if (response.isSuccessful()) {
                TimersBoxResponse timersBoxResponse = response.body();
                timer = timersBoxResponse.toTimer();
            }
            return timer;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public MasterUnskipEpisodeCommand unskipOccurrence(UnskipOccurrenceRequest request) throws NetgemException {
        try {
            Call<OccurrenceConflictBoxResponse> call = BoxRetrofitManager.getInstance().getTimersBoxService().unskipOccurrence(
                    UnskipOccurrenceBoxRequest.create(request));

            Response<OccurrenceConflictBoxResponse> response = call.execute();
            // The command is created only when a body arrives, whatever the status code, and it
            // carries the occurrence conflict that the body describes. With no body, the method
            // returns null.
            MasterUnskipEpisodeCommand command = null;
            if (response.body() != null){
                command = new MasterUnskipEpisodeCommand();
                command.setOccurrenceConflict(response.body().toOccurrenceConflict());
            }
            return command;

        } catch (Throwable e) {
            throw convertToNetgemException(e);
        }
    }


}
