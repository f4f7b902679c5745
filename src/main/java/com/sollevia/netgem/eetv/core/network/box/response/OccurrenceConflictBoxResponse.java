/*
 * Maps one conflicting occurrence from a response into an OccurrenceConflict model, field by
 * field, wrapping the two times in Date objects.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.OccurrenceConflict;

import java.util.Date;

public class OccurrenceConflictBoxResponse {

	private String name;

	private long startTime;

	private long endTime;

	private String channelId;

	private String state;

	private boolean isSeries;

	private String seasonName;

	private String episodeNum;

	private String deviceName;

	public OccurrenceConflict toOccurrenceConflict() {
		final OccurrenceConflict occurrenceConflict = new OccurrenceConflict();
		occurrenceConflict.setName(name);
		// The times go to Date without scaling, so they count as milliseconds since the epoch,
		// unlike ProgramBoxResponse, which multiplies seconds by 1000.
		occurrenceConflict.setStartTime(new Date(startTime));
		occurrenceConflict.setEndTime(new Date(endTime));
		occurrenceConflict.setChannelId(channelId);
		occurrenceConflict.setState(state);
		occurrenceConflict.setSeries(isSeries);
		occurrenceConflict.setSeasonName(seasonName);
		occurrenceConflict.setEpisodeNum(episodeNum);
		occurrenceConflict.setDeviceName(deviceName);
		return occurrenceConflict;
	}

}
