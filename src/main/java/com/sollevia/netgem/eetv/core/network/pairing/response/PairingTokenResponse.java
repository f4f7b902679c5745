package com.sollevia.netgem.eetv.core.network.pairing.response;

/**
 * Challenge reply carrying the token, as in ChallengeResponse.
 */
public class PairingTokenResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
