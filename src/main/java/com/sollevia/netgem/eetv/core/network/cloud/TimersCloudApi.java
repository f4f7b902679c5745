/*
 * Cloud implementation of TimersApi that lists, creates and deletes scheduled recordings and
 * unskips series occurrences. Listing posts to npvr/list. Create, delete and unskip all POST to
 * the single ntgcmd endpoint, and the cloud request type decides which command the body carries.
 * Each method converts the generic request to its cloud form, runs the call synchronously and maps
 * a successful body to a model object. Only IOException is caught; it is printed and turned into a
 * null or false result, and nothing is passed through convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.MasterUnskipEpisodeCommand;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.TimersApi;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledSeriesRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteSeriesScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetTimersCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.UnskipEpisodeInSeriesCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.PlatformCommandImmediateResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.TimerCloudResponse;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;
import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TimersCloudApi extends BaseApi implements TimersApi {

    @Override
    public List<Timer> getTimers(GetTimersRequest request) throws NetgemException {
        try {
            Call<List<TimerCloudResponse>> call =
                    CloudRetrofitManager.getInstance().getTimerService()
                            .getTimers(GetTimersCloudRequest.create(request));
            Response<List<TimerCloudResponse>> result = call.execute();

            // A non-2xx status, a null body and an empty list all fall through to the null return
            // below. A non-empty list is mapped one to one through toTimer(), so 3 responses give
            // 3 timers.
            if (result.isSuccessful()) {
                List<TimerCloudResponse> timerCloudResponses = result.body();
                if (timerCloudResponses != null && !timerCloudResponses.isEmpty()) {
                    List<Timer> timers = new ArrayList<>(timerCloudResponses.size());
                    for (TimerCloudResponse timerCloudResponse : timerCloudResponses) {
                        timers.add(timerCloudResponse.toTimer());
                    }

                    return timers;
                }
            }

        } catch (IOException e) {
            // The failure stays local, and the method returns null just as it does for an empty
            // result.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Timer getTimer(GetTimerRequest request) throws NetgemException {
        // This is unchecked, so callers receive it directly rather than as a NetgemException.
        throw new UnsupportedOperationException();
    }

    @Override
    public MasterCreateRecordingCommand createScheduledRecording(CreateScheduledRecordingRequest request,
                                                                 BoxOperation boxOperation) throws NetgemException {
        try {
            Call<PlatformCommandImmediateResponse> call;
            // Series requests use the series command body. Both variants return the same
            // immediate-response type, so everything after the branch is shared.
            if (request.isSeries()) {
                call = CloudRetrofitManager
                        .getInstance()
                        .getTimerService()
                        .createSeriesScheduledRecording(
                                CreateScheduledSeriesRecordingCloudRequest.create(request));
            } else {
                call = CloudRetrofitManager
                        .getInstance()
                        .getTimerService()
                        .createScheduledRecording(
                                CreateScheduledRecordingCloudRequest.create(request));
            }

            // execute() blocks the calling thread until the reply arrives, so these methods must
            // run off the Android main thread.
            Response<PlatformCommandImmediateResponse> result = call.execute();
            if (result.isSuccessful()) {
                // The platform command from the reply becomes the payload of the returned command.
                // Any non-2xx status, like a caught IOException, gives null.
                return new MasterCreateRecordingCommand(result.body().toPlatformCommandImmediate());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean deleteScheduledTimer(DeleteScheduledTimerRequest request) throws NetgemException {
        try {
            Call<PlatformCommandImmediateResponse> call;
            // The test is negated: a single timer takes the first branch and a series takes the
            // second.
            if (!request.isSeries()) {
                call = CloudRetrofitManager
                        .getInstance()
                        .getTimerService()
                        .deleteScheduledTimer(DeleteScheduledRecordingCloudRequest.create(request));
            } else {
                call = CloudRetrofitManager
                        .getInstance()
                        .getTimerService()
                        .deleteSeriesScheduledTimer(
                                DeleteSeriesScheduledRecordingCloudRequest.create(request));
            }

            Response<PlatformCommandImmediateResponse> result = call.execute();
            if (result.isSuccessful()) {
                // The create-command wrapper is used here only to reach the platform command's
                // status code.
                MasterCreateRecordingCommand masterCreateRecordingCommand =
                        new MasterCreateRecordingCommand(result.body().toPlatformCommandImmediate());
                // Success means the platform command reports 201. For example, a 2xx HTTP reply
                // whose command carries 200 still returns false.
                return masterCreateRecordingCommand.getPlatformCommand().getStatusCode() == 201;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public MasterUnskipEpisodeCommand unskipOccurrence(UnskipOccurrenceRequest request)
            throws NetgemException {
        try {
            Call<PlatformCommandImmediateResponse> call =
                    CloudRetrofitManager
                            .getInstance()
                            .getTimerService()
                            .unskipOccurrence(UnskipEpisodeInSeriesCloudRequest.create(request));
            Response<PlatformCommandImmediateResponse> result = call.execute();

            if (result.isSuccessful()) {
                // Unlike creation, the command is built empty and then given the platform command
                // through its setter.
                MasterUnskipEpisodeCommand masterUnskipEpisodeCommand =
                        new MasterUnskipEpisodeCommand();
                masterUnskipEpisodeCommand.setPlatformCommand(result.body()
                        .toPlatformCommandImmediate());
                return masterUnskipEpisodeCommand;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null covers both a non-2xx reply and a caught IOException.
        return null;
    }

}
