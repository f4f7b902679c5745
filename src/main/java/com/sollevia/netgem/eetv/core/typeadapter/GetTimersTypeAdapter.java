package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetTimersCloudRequest;

import java.io.IOException;

/**
 * Serializes a timer query with optional filters and a container.
 */
public class GetTimersTypeAdapter extends TypeAdapter<GetTimersCloudRequest> {

    private static final String CHANNEL_ID = "channelId";
    private static final String TYPE = "type";
    private static final String STATUS_TYPE = "statusType";
    private static final String TEMPLATE = "template";
    private static final String CONTAINER = "container";

    @Override
    public void write(JsonWriter out, GetTimersCloudRequest getTimersCloudRequest) throws IOException {
        out.beginObject();

        // Each filter is omitted when null or empty, so an unfiltered query carries only the
        // container key.
        if (!TextUtils.isEmpty(getTimersCloudRequest.getChannelId())) {
            out.name(CHANNEL_ID).value(getTimersCloudRequest.getChannelId());
        }
        if (!TextUtils.isEmpty(getTimersCloudRequest.getType())) {
            out.name(TYPE).value(getTimersCloudRequest.getType());
        }
        if (!TextUtils.isEmpty(getTimersCloudRequest.getStatusType())) {
            out.name(STATUS_TYPE).value(getTimersCloudRequest.getStatusType());
        }
        if (!TextUtils.isEmpty(getTimersCloudRequest.getTemplate())) {
            out.name(TEMPLATE).value(getTimersCloudRequest.getTemplate());
        }
        Gson gson = new Gson();
        out.name(CONTAINER).value(gson.toJson(getTimersCloudRequest.getContainer()));


        out.endObject();
    }

    @Override
    public GetTimersCloudRequest read(JsonReader in) throws IOException {
        GetTimersCloudRequest getTimersCloudRequest = new GetTimersCloudRequest();
        if (in.nextString().contains(CHANNEL_ID)) {
            getTimersCloudRequest.setChannelId(in.nextString());
        }
        if (in.nextString().contains(TYPE)) {
            getTimersCloudRequest.setType(in.nextString());
        }
        if (in.nextString().contains(STATUS_TYPE)) {
            getTimersCloudRequest.setStatusType(in.nextString());
        }
        if (in.nextString().contains(TEMPLATE)) {
            getTimersCloudRequest.setTemplate(in.nextString());
        }
        return getTimersCloudRequest;
    }
}
