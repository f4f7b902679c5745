/*
 * Empty response type with no fields and only a no-argument constructor.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

public class TweetResponse {

    public TweetResponse() {
    }
}
