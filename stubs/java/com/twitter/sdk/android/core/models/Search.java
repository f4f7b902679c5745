// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Search (not served by any registry): the
// body of a search reply, whose "statuses" array holds the tweets.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Search {
    @SerializedName("statuses")
    public final List<Tweet> tweets;

    public Search(List<Tweet> tweets) {
        this.tweets = tweets;
    }
}
