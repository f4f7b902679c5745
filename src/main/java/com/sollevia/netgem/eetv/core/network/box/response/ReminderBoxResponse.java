/*
 * Converts one reminder entry into the Reminder model, taking its programme from a nested config
 * object when there is one.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Reminder;

import java.util.Date;

public class ReminderBoxResponse {

	private String id;

	private String name;

	private long startTime;

	private long endTime;

	private String state;

	private String channelId;

	private long snoozeTime;

	private ReminderConfigBoxResponse config;

	private long channelZap;

	public Reminder toReminder() {
		final Reminder reminder = new Reminder();
		reminder.setId(id);
		reminder.setName(name);
		// The times go to Date unscaled, so they count as milliseconds. A snoozeTime of 0 becomes
		// a Date at the epoch, not null.
		reminder.setStartTime(new Date(startTime));
		reminder.setEndTime(new Date(endTime));
		reminder.setState(state);
		reminder.setChannelId(channelId);
		reminder.setSnoozeTime(new Date(snoozeTime));
		if (config != null && config.event != null) {
			reminder.setProgram(config.event.toProgram());
		}
		return reminder;
	}

	/**
	 * Mirrors the nested config object only to reach its event.
	 */
	private static class ReminderConfigBoxResponse {
		private ProgramBoxResponse event;
	}

}
