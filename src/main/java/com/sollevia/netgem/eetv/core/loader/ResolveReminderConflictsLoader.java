/*
 * Resolves reminder conflicts in three steps: delete each listed reminder, optionally create a
 * reminder for a new program, then reload all reminders into the shared reminders manager and
 * refresh the reminder alarms. A failed delete or create is caught and makes the overall result
 * false. The final reload runs whatever happened before it, and its failure does not change the
 * result.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.ReminderAlarmsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;

import java.util.List;

public class ResolveReminderConflictsLoader extends BaseLoader<Boolean> {

	private List<Integer> mReminderIdsToDelete;
	private Program mProgramToAdd;

	public ResolveReminderConflictsLoader(Context context, List<Integer> reminderIdsToDelete, Program programToAdd) {
		super(context);

		mReminderIdsToDelete = reminderIdsToDelete;
		mProgramToAdd = programToAdd;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception {

		// Starts true and is cleared by any failed delete or create; the loop keeps going after an
		// error, so every listed id is attempted.
		boolean isSuccess = true;

		for (Integer reminderId : mReminderIdsToDelete) {
			DeleteReminderRequest request = new DeleteReminderRequest().setReminderId(reminderId.toString());
			try {
				CoreManager.getInstance().getRemindersApi().deleteReminder(request);
			} catch (Exception e) {
				isSuccess = false;
			}
		}

		if (mProgramToAdd != null) {
			// The reminder time is sent in seconds by integer division of the start time in
			// milliseconds, e.g. 90,500 ms becomes 90.
			CreateReminderRequest createReminderRequest = new CreateReminderRequest().setChannelId(mProgramToAdd.getChannelId()).setTime(mProgramToAdd.getStartTime().getTime() / 1000);

			try {
				CoreManager.getInstance().getRemindersApi().createReminder(createReminderRequest);
			} catch (Exception e) {
				isSuccess = false;
			}
		}

		// Reloading even after failures keeps the local reminder list and alarms in line with the
		// box; errors here are only printed.
		try {
			List<Reminder> reminders = CoreManager.getInstance().getRemindersApi().getReminders(new GetRemindersRequest());
			RemindersManager.INSTANCE.setReminders(reminders);
			ReminderAlarmsManager.getInstance().refresh(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

}
