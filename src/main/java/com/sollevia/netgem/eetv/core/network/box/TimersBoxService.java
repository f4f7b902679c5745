/*
 * Declares the box's timer endpoints as Retrofit GET calls for listing timers, scheduling a
 * recording, reading one timer by timerId, deleting a timer and unskipping an occurrence. The
 * recording and unskip calls answer with conflict details that the API class converts into model
 * commands.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.box.response.ConflictRecordingsBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.OccurrenceConflictBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.TimersBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TimersBoxService {

    @GET("EPG/Timers/getList")
    Call<List<TimersBoxResponse>> getTimers(@QueryMap Map<String, String> customParams);

    @GET("EPG/Timers/recordEvent")
    Call<ConflictRecordingsBoxResponse> createScheduledRecording(@QueryMap Map<String, String> customParams);

    @GET("EPG/Timers/getData")
    Call<TimersBoxResponse> getTimer(@Query("timerId") String timerId);

    @GET("EPG/Timers/delete")
    Call<Void> deleteScheduledTimer(@QueryMap Map<String, String> customParams);

    /**
     * Declares NetgemException, so callers must handle it even though the request itself runs only
     * when the returned Call is executed.
     */
    @GET("EPG/Timers/unskipOccurrence")
    Call<OccurrenceConflictBoxResponse> unskipOccurrence(@QueryMap Map<String, String> customParams) throws NetgemException;
}
