/*
 * Holds the key to send and the avoidLongPress flag, which stays false unless set; the setters
 * return the same instance for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class SendKeyRequest {
    private String key;
    private boolean avoidLongPress;

    public String getKey() {
        return key;
    }

    public SendKeyRequest setKey(String key) {
        this.key = key;
        return this;
    }

    public boolean isAvoidLongPress() {
        return avoidLongPress;
    }

    public SendKeyRequest setAvoidLongPress(boolean avoidLongPress) {
        this.avoidLongPress = avoidLongPress;
        return this;
    }
}
