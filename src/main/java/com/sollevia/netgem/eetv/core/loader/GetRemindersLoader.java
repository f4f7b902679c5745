/*
 * Reads reminders from the reminders API and stores them in RemindersManager. It then asks
 * ReminderAlarmsManager to refresh with the loader's context before returning the list.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.ReminderAlarmsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.List;

public class GetRemindersLoader extends BaseLoader<List<Reminder>> {

    private GetRemindersRequest mRequest;

    public GetRemindersLoader(final Context context, final GetRemindersRequest request) {

        super(context);

        mRequest = request;
    }

    @Override
    protected List<Reminder> doLoadInBackground() throws Exception {

        final List<Reminder> reminders = CoreManager.getInstance().getRemindersApi().getReminders(mRequest);

        // The manager is updated before the alarm refresh. If the API call throws, neither update
        // happens and the exception propagates.
        RemindersManager.INSTANCE.setReminders(reminders);
        ReminderAlarmsManager.getInstance().refresh(getContext());

        return reminders;
    }
}
