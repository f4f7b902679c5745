/*
 * Converts a request to delete a scheduled recording to and from JSON with Gson's streaming API.
 * write includes type and target when non-empty and each id only when positive, and always
 * includes isDeviceProperty and force. read restores whichever known keys appear, reading both ids
 * as longs, and skips any other key.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteScheduledRecordingCloudRequest;

import java.io.IOException;

public class DeleteScheduledRecordingTypeAdapter extends TypeAdapter<DeleteScheduledRecordingCloudRequest> {

	private static final String TYPE = "type";
	private static final String NPVR_ID = "npvrId";
	private static final String SERIES_TIMER_ID = "seriesTimerId";
	private static final String IS_DEVICE_PROPERTY = "isDeviceProperty";
	private static final String TARGET = "target";
	private static final String FORCE = "force";


	/**
	 * Expects a non-null request. npvrId and seriesTimerId are checked separately, so both, either
	 * or neither may be written: npvrId 12 with seriesTimerId 0 gives only "npvrId":12.
	 */
	@Override
	public void write(JsonWriter out, DeleteScheduledRecordingCloudRequest request) throws IOException {
		out.beginObject();

		if (!TextUtils.isEmpty(request.getType())) {
			out.name(TYPE).value(request.getType());
		}
		if (!TextUtils.isEmpty(request.getTarget())) {
			out.name(TARGET).value(request.getTarget());
		}
		if (request.getNpvrId() > 0) {
			out.name(NPVR_ID).value(request.getNpvrId());
		}
		if (request.getSeriesTimerId() > 0){
			out.name(SERIES_TIMER_ID).value(request.getSeriesTimerId());
		}

		// Both flags are written even when false, so the output always carries an explicit value
		// for each.
		out.name(IS_DEVICE_PROPERTY).value(request.isDeviceProperty());
		out.name(FORCE).value(request.isForce());
		out.endObject();
	}

	/**
	 * Each id value must be readable as a long and each flag must be a JSON boolean, or the next*
	 * call throws. Keys absent from the input leave their setters uncalled.
	 */
	@Override
	public DeleteScheduledRecordingCloudRequest read(JsonReader in) throws IOException {
		DeleteScheduledRecordingCloudRequest deleteScheduledRecordingCloudRequest = new DeleteScheduledRecordingCloudRequest();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if (TYPE.equals(name)) {
				deleteScheduledRecordingCloudRequest.setType(in.nextString());
			} else if (TARGET.equals(name)) {
				deleteScheduledRecordingCloudRequest.setTarget(in.nextString());
			} else if (NPVR_ID.equals(name)) {
				deleteScheduledRecordingCloudRequest.setNpvrId(in.nextLong());
			} else if (SERIES_TIMER_ID.equals(name)) {
				deleteScheduledRecordingCloudRequest.setSeriesTimerId(in.nextLong());
			} else if (IS_DEVICE_PROPERTY.equals(name)) {
				deleteScheduledRecordingCloudRequest.setDeviceProperty(in.nextBoolean());
			} else if (FORCE.equals(name)) {
				deleteScheduledRecordingCloudRequest.setForce(in.nextBoolean());
			} else {
				in.skipValue();
			}
		}
		in.endObject();

		return deleteScheduledRecordingCloudRequest;
	}
}
