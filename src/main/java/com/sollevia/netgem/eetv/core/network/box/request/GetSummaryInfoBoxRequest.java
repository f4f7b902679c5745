/*
 * Builds the parameter map for fetching a recording's summary information from its record id.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;

import java.util.HashMap;

public class GetSummaryInfoBoxRequest {

    private static final String RECORD_ID = "recordId";
    
    public static HashMap<String, String> create(GetSummaryInfoRequest getSummaryInfoRequest) {
        HashMap<String, String> params = new HashMap<>();
        // recordId is put without any check, so a null id is stored as a null value.
        params.put(RECORD_ID, getSummaryInfoRequest.getRecordId());
        return params;
    }

}
