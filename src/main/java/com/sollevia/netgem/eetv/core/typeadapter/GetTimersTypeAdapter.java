/*
 * Converts a request to list timers to and from JSON with Gson's streaming API. write emits
 * channelId, type, statusType and template only when non-null and non-empty, then always emits
 * container as raw JSON from a default Gson. read sets those four string fields from any key order
 * and skips everything else, container included, so a round trip does not restore the container.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetTimersCloudRequest;

import java.io.IOException;

public class GetTimersTypeAdapter extends TypeAdapter<GetTimersCloudRequest> {

    private static final String CHANNEL_ID = "channelId";
    private static final String TYPE = "type";
    private static final String STATUS_TYPE = "statusType";
    private static final String TEMPLATE = "template";
    private static final String CONTAINER = "container";

    /**
     * Expects a non-null request. When every string is empty the output holds only the container
     * key, for example {"container":null} when the container is null.
     */
    @Override
    public void write(JsonWriter out, GetTimersCloudRequest getTimersCloudRequest) throws IOException {
        out.beginObject();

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
        out.name(CONTAINER).jsonValue(gson.toJson(getTimersCloudRequest.getContainer()));


        out.endObject();
    }

    /**
     * Each of the four known keys must hold a string; a JSON null or another type makes nextString
     * throw. Absent keys leave their setters uncalled.
     */
    @Override
    public GetTimersCloudRequest read(JsonReader in) throws IOException {
        GetTimersCloudRequest getTimersCloudRequest = new GetTimersCloudRequest();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (CHANNEL_ID.equals(name)) {
                getTimersCloudRequest.setChannelId(in.nextString());
            } else if (TYPE.equals(name)) {
                getTimersCloudRequest.setType(in.nextString());
            } else if (STATUS_TYPE.equals(name)) {
                getTimersCloudRequest.setStatusType(in.nextString());
            } else if (TEMPLATE.equals(name)) {
                getTimersCloudRequest.setTemplate(in.nextString());
            } else {
                in.skipValue();
            }
        }
        in.endObject();
        return getTimersCloudRequest;
    }
}
