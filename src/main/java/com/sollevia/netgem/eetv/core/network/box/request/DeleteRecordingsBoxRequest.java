/*
 * Maps a list of delete requests one to one into box request objects, each carrying a record id
 * and an optional pin code, keeping the input order and size.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;

import java.util.ArrayList;
import java.util.List;

public class DeleteRecordingsBoxRequest {

    /**
     * Copied as is from the source request, so it may be null or empty.
     */
    private String recordId;
    /**
     * Stays null unless the source pin is non-empty, so a "" pin becomes null here.
     */
    private String pinCode;

    public static List<DeleteRecordingsBoxRequest> create(
            List<DeleteRecordingsRequest> deleteRecordingsRequests) {
        // Sized to the input so the output holds one entry per request; an empty input gives an
        // empty list.
        List<DeleteRecordingsBoxRequest> deleteRecordingsBoxRequests = new ArrayList<>(
                deleteRecordingsRequests.size());

        for (DeleteRecordingsRequest deleteRecordingsRequest : deleteRecordingsRequests) {
            DeleteRecordingsBoxRequest deleteRecordingsBoxRequest = new DeleteRecordingsBoxRequest();
            deleteRecordingsBoxRequest.recordId = deleteRecordingsRequest.getRecordId();

            if (!TextUtils.isEmpty(deleteRecordingsRequest.getPinCode())) {
                deleteRecordingsBoxRequest.pinCode = deleteRecordingsRequest.getPinCode();
            }

            deleteRecordingsBoxRequests.add(deleteRecordingsBoxRequest);
        }

        return deleteRecordingsBoxRequests;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getPinCode() {
        return pinCode;
    }

}
