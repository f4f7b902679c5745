/*
 * Converts a SendKeyboardRequest into a one-entry parameter map whose key code, turned to text by
 * String.valueOf, sits under "keyCode".
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.SendKeyboardRequest;

import java.util.HashMap;

public class SendKeyboardBoxRequest {

    private static final String KEYCODE = "keyCode";

    public static HashMap<String, String> create(SendKeyboardRequest SendKeyboardRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEYCODE, String.valueOf(SendKeyboardRequest.getKeyCode()));
        return params;
    }

}
