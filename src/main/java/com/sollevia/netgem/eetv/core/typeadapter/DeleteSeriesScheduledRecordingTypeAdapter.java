/*
 * Converts a request to delete a series recording to and from JSON with Gson's streaming API. It
 * follows the single-recording delete adapter but has no npvrId. write emits type and target when
 * non-empty, seriesTimerId only when above zero, and isDeviceProperty and force every time. read
 * sets each known key in any order and skips unknown ones.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteSeriesScheduledRecordingCloudRequest;

import java.io.IOException;

public class DeleteSeriesScheduledRecordingTypeAdapter extends TypeAdapter<DeleteSeriesScheduledRecordingCloudRequest> {

	private static final String TYPE = "type";
	private static final String SERIES_TIMER_ID = "seriesTimerId";
	private static final String IS_DEVICE_PROPERTY = "isDeviceProperty";
	private static final String TARGET = "target";
	private static final String FORCE = "force";


	/**
	 * Expects a non-null request. A seriesTimerId of 0 or below writes no key, so the object may
	 * carry no id at all.
	 */
	@Override
	public void write(JsonWriter out, DeleteSeriesScheduledRecordingCloudRequest request) throws IOException {
		out.beginObject();

		if (!TextUtils.isEmpty(request.getType())) {
			out.name(TYPE).value(request.getType());
		}
		if (!TextUtils.isEmpty(request.getTarget())) {
			out.name(TARGET).value(request.getTarget());
		}
		if (request.getSeriesTimerId() > 0){
			out.name(SERIES_TIMER_ID).value(request.getSeriesTimerId());
		}

		out.name(IS_DEVICE_PROPERTY).value(request.isDeviceProperty());
		out.name(FORCE).value(request.isForce());
		out.endObject();
	}

	/**
	 * seriesTimerId is read with nextLong and both flags with nextBoolean; a value of another JSON
	 * type makes that call throw. Keys absent from the input leave the matching setter uncalled.
	 */
	@Override
	public DeleteSeriesScheduledRecordingCloudRequest read(JsonReader in) throws IOException {
		DeleteSeriesScheduledRecordingCloudRequest deleteSeriesScheduledRecordingCloudRequest = new DeleteSeriesScheduledRecordingCloudRequest();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if (TYPE.equals(name)) {
				deleteSeriesScheduledRecordingCloudRequest.setType(in.nextString());
			} else if (TARGET.equals(name)) {
				deleteSeriesScheduledRecordingCloudRequest.setTarget(in.nextString());
			} else if (SERIES_TIMER_ID.equals(name)) {
				deleteSeriesScheduledRecordingCloudRequest.setSeriesTimerId(in.nextLong());
			} else if (IS_DEVICE_PROPERTY.equals(name)) {
				deleteSeriesScheduledRecordingCloudRequest.setDeviceProperty(in.nextBoolean());
			} else if (FORCE.equals(name)) {
				deleteSeriesScheduledRecordingCloudRequest.setForce(in.nextBoolean());
			} else {
				in.skipValue();
			}
		}
		in.endObject();

		return deleteSeriesScheduledRecordingCloudRequest;
	}
}
