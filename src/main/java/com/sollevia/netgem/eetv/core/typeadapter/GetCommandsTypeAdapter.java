/*
 * Converts a request to list commands to and from JSON with Gson's streaming API. write always
 * emits fromAllDevices and container. It emits since, modifiedSince, status, type and template
 * only when non-empty, and the paging values only when page is positive. read sets the known keys
 * and skips JSON nulls and unknown keys; it never reads container back. Fields absent from the
 * input keep whatever the new request object holds.
 */
package com.sollevia.netgem.eetv.core.typeadapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetCommandsCloudRequest;

import java.io.IOException;

public class GetCommandsTypeAdapter extends TypeAdapter<GetCommandsCloudRequest> {

    private static final String FROM_ALL_DEVICES = "fromAllDevices";
    private static final String TYPE = "type";
    private static final String STATUS = "status";
    private static final String SINCE = "since";
    private static final String MODIFIED_SINCE = "modifiedSince";
    private static final String PAGE_SIZE = "pageSize";
    private static final String PAGE = "page";
    private static final String TEMPLATE = "template";
    private static final String CONTAINER = "container";

    /**
     * Expects a non-null request; its getters are called without a check.
     */
    @Override
    public void write(JsonWriter out, GetCommandsCloudRequest GetCommandsCloudRequest) throws IOException {
        out.beginObject();

        out.name(FROM_ALL_DEVICES).value(GetCommandsCloudRequest.isFromAllDevices());
        if (!TextUtils.isEmpty(GetCommandsCloudRequest.getSince())) {
            out.name(SINCE).value(GetCommandsCloudRequest.getSince());
        }
        if (!TextUtils.isEmpty(GetCommandsCloudRequest.getModifiedSince())) {
            out.name(MODIFIED_SINCE).value(GetCommandsCloudRequest.getModifiedSince());
        }
        if (!TextUtils.isEmpty(GetCommandsCloudRequest.getStatus())) {
            out.name(STATUS).value(GetCommandsCloudRequest.getStatus());
        }
        if (!TextUtils.isEmpty(GetCommandsCloudRequest.getType())) {
            out.name(TYPE).value(GetCommandsCloudRequest.getType());
        }
        if (GetCommandsCloudRequest.getPage() > 0) {
            out.name(PAGE).value(GetCommandsCloudRequest.getPage());
        }
        // pageSize depends on page. Page 0 with pageSize 20 writes neither key; page 2 with
        // pageSize 20 writes both; page 2 with pageSize 0 writes only "page":2.
        if (GetCommandsCloudRequest.getPageSize() > 0 && GetCommandsCloudRequest.getPage() > 0 ) {
            out.name(PAGE_SIZE).value(GetCommandsCloudRequest.getPageSize());
        }
        if (!TextUtils.isEmpty(GetCommandsCloudRequest.getTemplate())) {
            out.name(TEMPLATE).value(GetCommandsCloudRequest.getTemplate());
        }
        // container is serialised by a fresh default Gson and inserted as raw JSON through
        // jsonValue. The key is always present, and a null container becomes the literal null
        // because Gson.toJson(null) returns "null".
        Gson gson = new Gson();
        out.name(CONTAINER).jsonValue(gson.toJson(GetCommandsCloudRequest.getContainer()));

        out.endObject();
    }

    @Override
    public GetCommandsCloudRequest read(JsonReader in) throws IOException {
        GetCommandsCloudRequest GetCommandsCloudRequest = new GetCommandsCloudRequest();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A JSON null under any key is consumed before the switch, so the setter is not called
            // and nextString, nextInt or nextBoolean never meets the null token.
            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }
            switch (name) {
                case FROM_ALL_DEVICES:
                    GetCommandsCloudRequest.setFromAllDevices(in.nextBoolean());
                    break;
                case SINCE:
                    GetCommandsCloudRequest.setSince(in.nextString());
                    break;
                case MODIFIED_SINCE:
                    GetCommandsCloudRequest.setModifiedSince(in.nextString());
                    break;
                case STATUS:
                    GetCommandsCloudRequest.setStatus(in.nextString());
                    break;
                case TYPE:
                    GetCommandsCloudRequest.setType(in.nextString());
                    break;
                case PAGE:
                    GetCommandsCloudRequest.setPage(in.nextInt());
                    break;
                case PAGE_SIZE:
                    GetCommandsCloudRequest.setPageSize(in.nextInt());
                    break;
                case TEMPLATE:
                    GetCommandsCloudRequest.setTemplate(in.nextString());
                    break;
                // Unknown keys, and container, end up here and are skipped whole.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();

        return GetCommandsCloudRequest;
    }
}
