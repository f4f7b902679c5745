/*
 * Declares the box's reminder endpoints as Retrofit GET calls: listing reminders, creating one
 * from a query map (which answers with conflict details), and deleting one by its reminderId query
 * parameter.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.network.box.response.ConflictRemindersBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.ReminderBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RemindersBoxService {

    @GET("EPG/Reminders/getList")
    Call<List<ReminderBoxResponse>> getReminders(@QueryMap Map<String, String> params);

    @GET("EPG/Reminders/remindEvent")
    Call<ConflictRemindersBoxResponse> createReminder(@QueryMap Map<String, String> params);

    @GET("EPG/Reminders/delete")
    Call<Void> deleteReminder(@Query("reminderId") String reminderId);
}
