/*
 * Converts a request to create one scheduled recording to and from a flat JSON object with Gson's
 * streaming reader and writer. write emits each string field only when it is non-null and
 * non-empty, and each margin only when it is above zero, but always emits isDeviceProperty. read
 * walks the keys in whatever order they arrive, passes each known key to the matching setter and
 * skips the rest. Omitted fields are never set on read, so a request written with an empty type
 * comes back with type unset rather than "". The adapter holds no state between calls.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledRecordingCloudRequest;

import java.io.IOException;

public class CreateScheduledRecordingTypeAdapter extends TypeAdapter<CreateScheduledRecordingCloudRequest> {

    /**
     * JSON key names shared by write and read; changing a value here changes the wire format in
     * both directions at once.
     */
    private static final String TYPE = "type";
    private static final String CHANNEL_ID = "channelId";
    private static final String PROGRAM_ID = "programId";
    private static final String MARGIN_BEFORE = "marginBefore";
    private static final String MARGIN_AFTER = "marginAfter";
    private static final String IS_DEVICE_PROPERTY = "isDeviceProperty";
    private static final String APPLICATION_ID = "applicationId";
    private static final String TARGET = "target";
    private static final String START_UTC = "startUtc";
    private static final String END_UTC = "endUtc";

    /**
     * Expects a non-null request, since every getter is called on it directly. Keys go out in a
     * fixed order (type, target, channelId, programId, startUtc, endUtc, margins,
     * isDeviceProperty, applicationId) that differs from the order of the constants; read does not
     * depend on it.
     */
    @Override
    public void write(JsonWriter out, CreateScheduledRecordingCloudRequest createScheduledRecordingCloudRequest) throws IOException {
        out.beginObject();

        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getType())) {
            out.name(TYPE).value(createScheduledRecordingCloudRequest.getType());
        }
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getTarget())) {
            out.name(TARGET).value(createScheduledRecordingCloudRequest.getTarget());
        }
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getChannelId())) {
            out.name(CHANNEL_ID).value(createScheduledRecordingCloudRequest.getChannelId());
        }
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getProgramId())) {
            out.name(PROGRAM_ID).value(createScheduledRecordingCloudRequest.getProgramId());
        }
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getStartUtc())) {
            out.name(START_UTC).value(createScheduledRecordingCloudRequest.getStartUtc());
        }
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getEndUtc())) {
            out.name(END_UTC).value(createScheduledRecordingCloudRequest.getEndUtc());
        }
        // Margins of zero or below are left out: marginBefore 0 writes no key, while marginBefore
        // 5 writes "marginBefore":5.
        if (createScheduledRecordingCloudRequest.getMarginBefore() > 0) {
            out.name(MARGIN_BEFORE).value(createScheduledRecordingCloudRequest.getMarginBefore());
        }
        if (createScheduledRecordingCloudRequest.getMarginAfter() > 0) {
            out.name(MARGIN_AFTER).value(createScheduledRecordingCloudRequest.getMarginAfter());
        }
        // Written unconditionally, so the output always holds at least this key even when every
        // other field is empty.
        out.name(IS_DEVICE_PROPERTY).value(createScheduledRecordingCloudRequest.isDeviceProperty());
        if (!TextUtils.isEmpty(createScheduledRecordingCloudRequest.getApplicationId())) {
            out.name(APPLICATION_ID).value(createScheduledRecordingCloudRequest.getApplicationId());
        }

        out.endObject();
    }

    /**
     * Expects the reader to be at the start of an object, or beginObject throws. Each value must
     * have the JSON type its setter needs: a string, an int for the margins, a boolean for
     * isDeviceProperty. Otherwise the next* call throws.
     */
    @Override
    public CreateScheduledRecordingCloudRequest read(JsonReader in) throws IOException {
        CreateScheduledRecordingCloudRequest createScheduledRecordingCloudRequest = new CreateScheduledRecordingCloudRequest();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (TYPE.equals(name)) {
                createScheduledRecordingCloudRequest.setType(in.nextString());
            } else if (TARGET.equals(name)) {
                createScheduledRecordingCloudRequest.setTarget(in.nextString());
            } else if (CHANNEL_ID.equals(name)) {
                createScheduledRecordingCloudRequest.setChannelId(in.nextString());
            } else if (PROGRAM_ID.equals(name)) {
                createScheduledRecordingCloudRequest.setProgramId(in.nextString());
            } else if (START_UTC.equals(name)) {
                createScheduledRecordingCloudRequest.setStartUtc(in.nextString());
            } else if (END_UTC.equals(name)) {
                createScheduledRecordingCloudRequest.setEndUtc(in.nextString());
            } else if (MARGIN_BEFORE.equals(name)) {
                createScheduledRecordingCloudRequest.setMarginBefore(in.nextInt());
            } else if (MARGIN_AFTER.equals(name)) {
                createScheduledRecordingCloudRequest.setMarginAfter(in.nextInt());
            } else if (IS_DEVICE_PROPERTY.equals(name)) {
                createScheduledRecordingCloudRequest.setDeviceProperty(in.nextBoolean());
            } else if (APPLICATION_ID.equals(name)) {
                createScheduledRecordingCloudRequest.setApplicationId(in.nextString());
            } else {
                // Unknown keys are consumed whole, nested objects and arrays included, so the loop
                // resumes at the next name.
                in.skipValue();
            }
        }
        in.endObject();

        return createScheduledRecordingCloudRequest;
    }
}
