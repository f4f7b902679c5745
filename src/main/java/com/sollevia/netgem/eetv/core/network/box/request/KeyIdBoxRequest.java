/*
 * Wraps a KeyIdRequest's id in a new string parameter map under the key "id"; each call returns a
 * fresh map holding that one entry.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;

import java.util.HashMap;

public class KeyIdBoxRequest {

    private static final String ID = "id";

    public static HashMap<String, String> create(KeyIdRequest keyIdRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ID, keyIdRequest.getId());
        return params;
    }

}
