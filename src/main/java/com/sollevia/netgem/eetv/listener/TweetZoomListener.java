/*
 * Callback for a zoom request on a tweet image, carrying the tweet list and the index of the
 * chosen image.
 */
package com.sollevia.netgem.eetv.listener;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public interface TweetZoomListener {

    void onZoomClicked(List<Tweet> tweets, int imgIndex);
}
