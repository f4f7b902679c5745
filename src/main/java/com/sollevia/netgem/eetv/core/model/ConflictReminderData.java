/*
 * Holds the outcome of a reminder conflict check: a success flag, a reason text and a list of
 * validated reminders. Unlike ConflictRecordingsData, it is not Parcelable and its setters return
 * nothing.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.List;

/**
 * Models a data object for conflict reminder information
 */
public class ConflictReminderData {
    private String mReason;
    private boolean mSuccess;
    private List<ConflictReminder> mValidatedReminders;

    public String getReason() {
        return mReason;
    }

    public void setReason(final String reason) {
        mReason = reason;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(final boolean success) {
        mSuccess = success;
    }

    public List<ConflictReminder> getValidatedReminders() {
        return mValidatedReminders;
    }

    public void setValidatedReminders(final List<ConflictReminder> validatedReminders) {
        mValidatedReminders = validatedReminders;
    }

}
