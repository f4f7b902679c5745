/*
 * Holds one key code string for a keyboard request; the setter returns this for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class SendKeyboardRequest {
    private String keyCode;

    public String getKeyCode() {
        return keyCode;
    }

    public SendKeyboardRequest setKeyCode(String keyCode) {
        this.keyCode = keyCode;
        return this;
    }
}
