/*
 * Builds the parameter map for listing recordings, holding this device's id and an optional
 * recording type.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;

import java.util.HashMap;

public class GetRecordingsBoxRequest {

    private static final String DEVICE_ID = "deviceId";
    private static final String TYPE = "type";
    private static final String SYSTEM = "system";
    private static final String DRIVE = "drive";
    private static final String DOWNLOAD_TO_GO = "downloadToGo";
    private static final String SORT = "sort";
    private static final String ASC = "asc";
    private static final String TV_ONLY = "tvOnly";
    private static final String AVOID_HD = "avoidHD";
    private static final String NO_EXPIRED = "noExpired";
    private static final String EXPORT = "export";

    public static HashMap<String, String> create(GetRecordingsRequest recordingsRequest) {
        HashMap<String, String> params = new HashMap<>();

        // The device id comes from the UUIDManager singleton, not from the request, and is sent on
        // every call.
        params.put(DEVICE_ID, UUIDManager.getInstance().getDeviceUuid().toString());

        // type is added only when non-empty; otherwise the map holds just deviceId.
        if (!TextUtils.isEmpty(recordingsRequest.getType())) {
            params.put(TYPE, recordingsRequest.getType());
        }

        return params;
    }
}
