/*
 * Converts one recording entry from a response into the Recording model, mapping its state codes
 * through Recording's lookups and converting the nested programme.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Recording;

import java.util.Date;

public class RecordingsBoxResponse {

	private String id;

	private String name;

	private ProgramBoxResponse event;

	private String state;

	private int watchedState;

	private LastUsePositionBoxResponse lastUse;

	private long startTime;

	private long endTime;

	private int duration;

	private String url;

	private boolean isCatchup;

	public Recording toRecording() {
		final Recording recording = new Recording();
		recording.setName(name);
		recording.setId(id);
		recording.setDuration(duration);
		recording.setUrl(url);
		// state is a string id and watchedState a numeric code; each goes through its own lookup
		// on Recording.
		recording.setState(Recording.State.findById(state));
		recording.setWatchedState(Recording.WatchedState.findByCode(watchedState));
		// The times here are seconds, scaled by 1000 for Date, as in ProgramBoxResponse.
		recording.setStartTime(new Date(startTime * 1000l));
		recording.setEndTime(new Date(endTime * 1000l));
		// The event's Program already takes its identity from originalEvent when one exists. The
		// original is also converted on its own, so both versions are kept.
		if (event != null) {
			recording.setProgram(event.toProgram());
			if (event.getOriginalEvent() != null) {
				recording.setOriginalProgram(event.getOriginalEvent().toProgram());
			}
		}
		if (lastUse != null) {
			recording.setLastUsePosition(lastUse.toLastUsePosition().getLastPosition());
		}
		recording.setCatchup(isCatchup);

		return recording;
	}
}
