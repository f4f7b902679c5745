/*
 * Turns a challenge reply's token and expiry into an ApiToken model.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.ApiToken;

import java.util.Date;

public class ChallengeResponse {

    private String token;
    private long expirationDate;

    public ApiToken toApiToken() {
        ApiToken apiToken = new ApiToken();
        apiToken.setToken(token);
        // The expiry number goes straight into Date, which reads it as milliseconds since the
        // epoch, not seconds.
        apiToken.setExpirationDate(new Date(expirationDate));
        return apiToken;
    }

}
