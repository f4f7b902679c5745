/*
 * Builds the string parameters for an unskip-occurrence request. The occurrence id is included
 * only when it is non-empty, while ignoreConflict, occurrenceDate and timerId are always sent.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

import java.util.HashMap;
import java.util.Map;

public class UnskipOccurrenceBoxRequest {

    private static final String OCCURRENCE_ID = "occurrenceId";
    private static final String OCCURRENCE_DATE = "occurrenceDate";
    private static final String IGNORE_CONFLICT = "ignoreConflict";
    private static final String TIMER_ID = "timerId";

    public static Map<String, String> create(UnskipOccurrenceRequest unskipOccurrenceRequest) {
        Map<String, String> params = new HashMap<>();

        // TextUtils.isEmpty covers both null and "", so either one omits occurrenceId.
        if (!TextUtils.isEmpty(unskipOccurrenceRequest.getOccurrenceId()))
            params.put(OCCURRENCE_ID, unskipOccurrenceRequest.getOccurrenceId());

        // Encodes the flag as "1" for true and "0" for false.
        params.put(IGNORE_CONFLICT, unskipOccurrenceRequest.getIgnoreConflict() ? "1" : "0");
        // The date and timer id go through String.valueOf, so these keys are present on every call
        // whatever their values.
        params.put(OCCURRENCE_DATE, String.valueOf(unskipOccurrenceRequest.getOccurrenceDate()));
        params.put(TIMER_ID, String.valueOf(unskipOccurrenceRequest.getTimerId()));
        return params;
    }
}
