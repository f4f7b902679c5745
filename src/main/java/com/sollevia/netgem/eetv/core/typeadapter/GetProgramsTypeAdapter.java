/*
 * Converts a request for programme listings to and from JSON with Gson's streaming API. write
 * emits groupBy, from, to, seriesId and template when non-empty, and channel ids as a JSON array
 * when the list is non-null and non-empty. It emits force and container every time. read restores
 * every written field except container, and accepts channel ids either as an array or as one
 * ";"-joined string. eventCount is recognised on read only so it can be skipped.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetProgramsCloudRequest;

import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetProgramsTypeAdapter extends TypeAdapter<GetProgramsCloudRequest> {

    private static final String GROUP_BY = "groupBy";
    private static final String FORCE = "force";
    private static final String FROM = "from";
    private static final String TO = "to";
    /**
     * The wire key is spelled "channelsIds"; write and read both use this constant, so they stay
     * in step if its value changes.
     */
    private static final String CHANNEL_IDS = "channelsIds";
    private static final String EVENT_COUNT = "eventCount";
    private static final String TEMPLATE = "template";
    private static final String SERIES_ID = "seriesId";
    private static final String CONTAINER = "container";

    /**
     * Expects a non-null request, since its getters are called on it directly.
     */
    @Override
    public void write(JsonWriter out, GetProgramsCloudRequest getProgramsCloudRequest) throws IOException {
        out.beginObject();

        if (!TextUtils.isEmpty(getProgramsCloudRequest.getGroupBy())) {
            out.name(GROUP_BY).value(getProgramsCloudRequest.getGroupBy());
        }

        // Written on every call, so the output always carries force, whatever the other fields
        // hold.
        out.name(FORCE).value(getProgramsCloudRequest.getForce());

        if (!TextUtils.isEmpty(getProgramsCloudRequest.getFrom())){
            out.name(FROM).value(getProgramsCloudRequest.getFrom());
        }
        if (!TextUtils.isEmpty(getProgramsCloudRequest.getTo())){
            out.name(TO).value(getProgramsCloudRequest.getTo());
        }
        if (!TextUtils.isEmpty(getProgramsCloudRequest.getSeriesId())){
            out.name(SERIES_ID).value(getProgramsCloudRequest.getSeriesId());
        }
        // A null or empty list writes no key, so read then leaves channel ids unset. A list
        // ["a","b"] is serialised by Gson to the array ["a","b"] and inserted raw with jsonValue.
        if (getProgramsCloudRequest.getChannelIds() != null && !getProgramsCloudRequest.getChannelIds().isEmpty()){
            Gson gson = new Gson();
            out.name(CHANNEL_IDS).jsonValue(gson.toJson(getProgramsCloudRequest.getChannelIds()));
        }
        if (!TextUtils.isEmpty(getProgramsCloudRequest.getTemplate())){
            out.name(TEMPLATE).value(getProgramsCloudRequest.getTemplate());
        }
        // container is always written, as raw JSON from a default Gson. A null container gives
        // "container":null, and read skips this key.
        Gson gson = new Gson();
        out.name(CONTAINER).jsonValue(gson.toJson(getProgramsCloudRequest.getContainer()));
        out.endObject();
    }

    /**
     * Keys may arrive in any order. Each value must have the JSON type its setter needs; a value
     * of another type, or a JSON null, makes the next* call throw.
     */
    @Override
    public GetProgramsCloudRequest read(JsonReader in) throws IOException {
        GetProgramsCloudRequest getProgramsCloudRequest = new GetProgramsCloudRequest();

        in.beginObject();

        String field;
        while (in.hasNext()){
            field = in.nextName();
            switch (field){
                case GROUP_BY:
                    getProgramsCloudRequest.setGroupBy(in.nextString());
                    break;
                case FORCE:
                    getProgramsCloudRequest.setForce(in.nextBoolean());
                    break;
                case FROM:
                    getProgramsCloudRequest.setFrom(in.nextString());
                    break;
                case TO:
                    getProgramsCloudRequest.setTo(in.nextString());
                    break;
                case SERIES_ID:
                    getProgramsCloudRequest.setSeriesId(in.nextString());
                    break;
                case CHANNEL_IDS:
                    // Accepts the JSON array written by write. Also accepts one ";"-separated
                    // string: "a;b;c" becomes [a, b, c]. String.split drops trailing empties, so
                    // "a;b;" also gives [a, b]. The list from Arrays.asList cannot grow or shrink.
                    if (in.peek() == JsonToken.BEGIN_ARRAY) {
                        List<String> channelIds = new ArrayList<>();
                        in.beginArray();
                        while (in.hasNext()) {
                            channelIds.add(in.nextString());
                        }
                        in.endArray();
                        getProgramsCloudRequest.setChannelIds(channelIds);
                    } else {
                        getProgramsCloudRequest.setChannelIds(Arrays.asList(in.nextString().split(";")));
                    }
                    break;
                case TEMPLATE:
                    getProgramsCloudRequest.setTemplate(in.nextString());
                    break;
                case EVENT_COUNT:
                default:
                    // Ignored fields: consume the value so the next name can be read
                    in.skipValue();
                    break;
            }
        }

        in.endObject();

        return getProgramsCloudRequest;
    }
}
