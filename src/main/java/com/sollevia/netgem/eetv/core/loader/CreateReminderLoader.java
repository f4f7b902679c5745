/*
 * Loader that creates a reminder through the reminders API. It may then reload the full reminder
 * list into RemindersManager.INSTANCE and refresh ReminderAlarmsManager. The create result is
 * delivered in every case.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.ReminderAlarmsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.model.ConflictReminderData;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.List;

public class CreateReminderLoader extends BaseLoader<ConflictReminderData> {

    private CreateReminderRequest mRequest;
    private boolean mUpdateList;

    public CreateReminderLoader(Context context, CreateReminderRequest request) {
        this(context, request, false);
    }

    public CreateReminderLoader(Context context, CreateReminderRequest request, boolean updateList) {
        super(context);
        mRequest = request;
        mUpdateList = updateList;
    }

    @Override
    protected ConflictReminderData doLoadInBackground() throws Exception {
        ConflictReminderData result = CoreManager.getInstance().getRemindersApi().createReminder(mRequest);

        // Reloads when the response is null, or when a successful creation was asked to update the
        // list; a success with updateList false skips the reload.
        if (result == null || (result.isSuccess() && mUpdateList)) {
            try {
                final List<Reminder> reminders = CoreManager.getInstance().getRemindersApi().getReminders(new GetRemindersRequest());
                RemindersManager.INSTANCE.setReminders(reminders);
                // Alarms are refreshed only after the manager holds the new list. Any failure here
                // is swallowed, so the create result still reaches the caller.
                ReminderAlarmsManager.getInstance().refresh(getContext());
            } catch (Exception e) {
                // Nothing to do here
            }
        }

        return result;
    }
}
