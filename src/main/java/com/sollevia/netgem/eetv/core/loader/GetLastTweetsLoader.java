/*
 * Queries recent tweets for a hashtag through the official Twitter API wrapper, passing the
 * language, result type, count and a since id. It returns the tweets unchanged.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;

import java.util.List;

public class GetLastTweetsLoader extends BaseLoader<List<Tweet>> {

    private int mCount;
    private String mHashTag;
    /**
     * Since id handed to the query; the shorter constructor sets it to -1.
     */
    private long mSinceId;
    private SearchTimeline.ResultType mResultType;
    private String mLang;

    public GetLastTweetsLoader(Context context, String hashTag, String lang, SearchTimeline.ResultType resultType, int count) {
        // Delegates with a sinceId of -1, so callers without a previous tweet id need not supply
        // one.
        this(context, hashTag, lang, resultType, count, -1);
    }

    public GetLastTweetsLoader(Context context, String hashTag, String lang, SearchTimeline.ResultType resultType, int count, long sinceId) {
        super(context);
        mHashTag = hashTag;
        mLang = lang;
        mResultType = resultType;
        mCount = count;
        mSinceId = sinceId;
    }

    @Override
    protected List<Tweet> doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getOfficialTwitterApi().getLastTweets(mHashTag, mLang, mResultType, mCount, mSinceId);
    }
}
