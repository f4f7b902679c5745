package com.sollevia.netgem.eetv.core.network.pairing.response;

/**
 * Device challenge reply; the challenge becomes the box secret.
 */
public class SecretResponse {

    private String challenge;

    public String getChallenge() {
        return challenge;
    }
}
