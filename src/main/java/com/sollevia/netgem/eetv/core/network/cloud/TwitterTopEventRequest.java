/*
 * Immutable request body for the top trending events call; Gson writes its two fields under the
 * keys Market and Max.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.google.gson.annotations.SerializedName;

public class TwitterTopEventRequest {

    @SerializedName("Market")
    private String mMarket;

    /**
     * Sent as a JSON number. A value of 0 is still written, because Gson omits only null fields,
     * never primitives.
     */
    @SerializedName("Max")
    private int mMax;


    public TwitterTopEventRequest(String market, int max) {
        mMarket = market;
        mMax = max;
    }

    public String getMarket() {
        return mMarket;
    }

    public int getMax() {
        return mMax;
    }
}
