/*
 * Holds the challenge string read from an authenticate reply and exposes it through a getter.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

public class AuthenticateResponse {

    private String challenge;

    public String getChallenge() {
        return challenge;
    }
}
