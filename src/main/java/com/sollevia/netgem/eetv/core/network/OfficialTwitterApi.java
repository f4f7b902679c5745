/*
 * Declares one search returning Twitter SDK Tweet objects for a query and language, paged by items
 * per page and a long page number.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;

import java.util.List;

public interface OfficialTwitterApi {

    List<Tweet> getLastTweets(String query, String language,
                             SearchTimeline.ResultType resultType, int itemsPerPage, long page)
            throws NetgemException;
}
