/*
 * Deletes a reminder through the reminders API and, when asked, re-reads all reminders to update
 * RemindersManager and ReminderAlarmsManager. The boolean result reflects only the deletion, and
 * the optional refresh cannot change it.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.ReminderAlarmsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.request.DeleteReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.List;

public class DeleteReminderLoader extends BaseLoader<Boolean> {

    private DeleteReminderRequest mRequest;

    /**
     * When true and the deletion succeeds, the full reminder list is fetched again. The
     * two-argument constructor sets it to false.
     */
    private boolean mUpdateList;

    public DeleteReminderLoader(final Context context, final DeleteReminderRequest request) {

        this(context, request, false);
    }

    public DeleteReminderLoader(final Context context, final DeleteReminderRequest request, final boolean updateList) {

        super(context);

        mRequest = request;
        mUpdateList = updateList;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {
        final boolean isSuccess;

        isSuccess = CoreManager.getInstance().getRemindersApi().deleteReminder(mRequest);

        if (isSuccess && mUpdateList) {
            // Any failure while re-reading or storing the reminders is swallowed, so a successful
            // deletion still returns true even if the cached list and alarms were not updated.
            try {
                List<Reminder> reminders = CoreManager.getInstance().getRemindersApi().getReminders(new GetRemindersRequest());
                RemindersManager.INSTANCE.setReminders(reminders);
                ReminderAlarmsManager.getInstance().refresh(getContext());
            } catch (Exception ignored) {

            }
        }
        return isSuccess;
    }
}
