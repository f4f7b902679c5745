/*
 * Searches tweets through the Twitter Kit API client it extends. getLastTweets sends the hashtag
 * as the query, along with language, result type and count, to the search service, runs the call
 * synchronously and returns the tweet list from the body. Any failure is rethrown as a
 * NetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.OfficialTwitterApi;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OfficialTwitterCloudApi extends TwitterApiClient implements OfficialTwitterApi {
    public OfficialTwitterCloudApi() {
    }

    @Override
    public List<Tweet> getLastTweets(String hashTag, final String lang, final SearchTimeline.ResultType resultType, int count, long lastTweetId) throws NetgemException {
        try {
            // A lastTweetId below zero, such as -1, is sent as null so the search has no tweet-id
            // bound, while 0 or more is passed through; resultType is sent as its enum constant
            // name.
            Call<Search> call = getSearchService().tweets(
                    hashTag,
                    null,
                    lang,
                    null,
                    resultType.name(),
                    count,
                    null,
                    lastTweetId > -1 ? lastTweetId : null,
                    null,
                    null);
            Response<Search> response = call.execute();
            return response.body().tweets;
        } catch (Exception e) {
            throw NetgemException.convertToNetgemException(e);
        }
    }
}
