/*
 * Declares list, create and delete calls for reminders, each taking its own request object and
 * throwing NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.ConflictReminderData;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.List;

public interface RemindersApi {

    List<Reminder> getReminders(GetRemindersRequest getRemindersRequest) throws NetgemException;

    /**
     * Creation returns a ConflictReminderData rather than the new Reminder or a boolean, unlike
     * deleteReminder.
     */
    ConflictReminderData createReminder(CreateReminderRequest createReminderRequest)
            throws NetgemException;

    boolean deleteReminder(DeleteReminderRequest deleteReminderRequest) throws NetgemException;
}
