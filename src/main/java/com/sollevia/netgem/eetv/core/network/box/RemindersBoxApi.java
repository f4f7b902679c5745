/*
 * Implements the reminders API against the box by running RemindersBoxService calls from
 * BoxRetrofitManager and mapping the box response types into model objects. Each method blocks the
 * calling thread on Call.execute, so it must be called off the Android main thread. Every
 * Throwable is printed and passed through convertToNetgemException, including the NetgemException
 * thrown for an unsuccessful status.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.ConflictReminderData;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.RemindersApi;
import com.sollevia.netgem.eetv.core.network.box.request.CreateReminderBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetRemindersBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.ConflictRemindersBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.ReminderBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RemindersBoxApi extends BaseApi implements RemindersApi {

    @Override
    public List<Reminder> getReminders(GetRemindersRequest request) throws NetgemException {
        try {
            Call<List<ReminderBoxResponse>> call = BoxRetrofitManager.getInstance().getRemindersBoxService().getReminders(
                    GetRemindersBoxRequest.create());
            Response<List<ReminderBoxResponse>> response = call.execute();
            if (!response.isSuccessful()) {
                throw new NetgemException();
            }

            List<ReminderBoxResponse> body = response.body();
            // The list is sized to the body, and each box item is converted in turn, so the result
            // keeps the box's ordering.
            List<Reminder> reminders = new ArrayList<>(body.size());

            for (ReminderBoxResponse reminderBoxResponse : body) {
                reminders.add(reminderBoxResponse.toReminder());
            }

            return reminders;
        } catch (Throwable e) {
            e.printStackTrace();
            throw convertToNetgemException(e);
        }
    }

    @Override
    public ConflictReminderData createReminder(CreateReminderRequest request) throws NetgemException {
        try {
            Call<ConflictRemindersBoxResponse> call = BoxRetrofitManager.getInstance().getRemindersBoxService().createReminder(
                    CreateReminderBoxRequest.createBaseParams(request));
            Response<ConflictRemindersBoxResponse> response = call.execute();

            if (!response.isSuccessful()) {
                throw new NetgemException();
            }
            ConflictRemindersBoxResponse conflictRemindersBoxResponse = response.body();
            return conflictRemindersBoxResponse.toConflictReminderData();
        } catch (Throwable e) {
            e.printStackTrace();
            throw convertToNetgemException(e);
        }
    }

    @Override
    public boolean deleteReminder(DeleteReminderRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemindersBoxService().deleteReminder(
                    request.getReminderId());
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            throw convertToNetgemException(e);
        }
    }

}
