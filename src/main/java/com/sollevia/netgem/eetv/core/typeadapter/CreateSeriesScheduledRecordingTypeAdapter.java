/*
 * Converts a request to create a series recording to and from a flat JSON object using Gson's
 * streaming reader and writer. write emits type, target, seriesId, channelId and applicationId
 * only when non-null and non-empty, and always emits isDeviceProperty. read sets each known key in
 * any order and skips the rest, so strings omitted on write stay unset after a round trip.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledSeriesRecordingCloudRequest;

import java.io.IOException;

public class CreateSeriesScheduledRecordingTypeAdapter extends TypeAdapter<CreateScheduledSeriesRecordingCloudRequest> {

	private static final String TYPE = "type";
	private static final String SERIES_ID = "seriesId";
	private static final String CHANNEL_ID = "channelId";
	private static final String IS_DEVICE_PROPERTY = "isDeviceProperty";
	private static final String APPLICATION_ID = "applicationId";
	private static final String TARGET = "target";

	/**
	 * Expects a non-null request, as its getters are called without a check. TextUtils.isEmpty
	 * treats null and "" alike, so either one drops the key.
	 */
	@Override
	public void write(JsonWriter out, CreateScheduledSeriesRecordingCloudRequest request)
			throws IOException {
		out.beginObject();

		if (!TextUtils.isEmpty(request.getType())) {
			out.name(TYPE).value(request.getType());
		}
		if (!TextUtils.isEmpty(request.getTarget())) {
			out.name(TARGET).value(request.getTarget());
		}
		if (!TextUtils.isEmpty(request.getSeriesId())) {
			out.name(SERIES_ID).value(request.getSeriesId());
		}
		if (!TextUtils.isEmpty(request.getChannelId())) {
			out.name(CHANNEL_ID).value(request.getChannelId());
		}
		out.name(IS_DEVICE_PROPERTY).value(request.isDeviceProperty());
		if (!TextUtils.isEmpty(request.getApplicationId())) {
			out.name(APPLICATION_ID).value(request.getApplicationId());
		}

		out.endObject();
	}

	/**
	 * Values must be strings, except isDeviceProperty, which must be a JSON boolean; any other
	 * type makes the matching next* call throw.
	 */
	@Override
	public CreateScheduledSeriesRecordingCloudRequest read(JsonReader in) throws IOException {
		CreateScheduledSeriesRecordingCloudRequest request = new CreateScheduledSeriesRecordingCloudRequest();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if (TYPE.equals(name)) {
				request.setType(in.nextString());
			} else if (TARGET.equals(name)) {
				request.setTarget(in.nextString());
			} else if (SERIES_ID.equals(name)) {
				request.setSeriesId(in.nextString());
			} else if (CHANNEL_ID.equals(name)) {
				request.setChannelId(in.nextString());
			} else if (IS_DEVICE_PROPERTY.equals(name)) {
				request.setDeviceProperty(in.nextBoolean());
			} else if (APPLICATION_ID.equals(name)) {
				request.setApplicationId(in.nextString());
			} else {
				in.skipValue();
			}
		}
		in.endObject();

		return request;
	}

}
