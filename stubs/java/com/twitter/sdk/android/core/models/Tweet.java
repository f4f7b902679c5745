// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Tweet (not served by any registry): a tweet
// as parsed by gson from a search reply; two tweets are equal when their ids are.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {
    @SerializedName("id")
    public final long id;
    @SerializedName("created_at")
    public final String createdAt;
    @SerializedName("text")
    public final String text;
    @SerializedName("user")
    public final User user;

    public Tweet(long id, String createdAt, String text, User user) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tweet && ((Tweet) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
