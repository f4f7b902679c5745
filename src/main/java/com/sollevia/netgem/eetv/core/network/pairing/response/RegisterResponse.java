package com.sollevia.netgem.eetv.core.network.pairing.response;

/**
 * Register reply: the key the device signs later challenges with.
 */
public class RegisterResponse {

    private String deviceKey;

    public String getDeviceKey() {
        return deviceKey;
    }
}
