package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictReminder;
import com.sollevia.netgem.eetv.core.model.ConflictReminderData;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's answer to a reminder request that may conflict. toConflictReminderData copies the
 * success flag and reason and converts each conflicting reminder into the model.
 */
public class ConflictRemindersBoxResponse {

    private boolean success;
    private String reason;
    private List<ConflictReminderBoxResponse> conflicts;

    public ConflictRemindersBoxResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public ConflictReminderData toConflictReminderData() {
        ConflictReminderData conflictReminderData = new ConflictReminderData();

        conflictReminderData.setReason(reason);
        conflictReminderData.setSuccess(success);

        // A null conflicts list leaves the validated reminders unset. Otherwise each entry is
        // converted in order into a list created with the input's size.
        if (conflicts != null) {
            List<ConflictReminder> conflictReminders = new ArrayList<>(conflicts.size());
            for (ConflictReminderBoxResponse conflictReminderBoxResponse : conflicts) {
                conflictReminders.add(conflictReminderBoxResponse.toConflictReminder());
            }
            conflictReminderData.setValidatedReminders(conflictReminders);
        }

        return conflictReminderData;
    }

}
