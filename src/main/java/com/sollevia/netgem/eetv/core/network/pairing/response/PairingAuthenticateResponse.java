package com.sollevia.netgem.eetv.core.network.pairing.response;

/**
 * Authenticate reply; same field as AuthenticateResponse.
 */
public class PairingAuthenticateResponse {

    private String challenge;

    public String getChallenge() {
        return challenge;
    }
}
