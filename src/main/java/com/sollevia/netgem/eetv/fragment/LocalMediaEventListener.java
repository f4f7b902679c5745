package com.sollevia.netgem.eetv.fragment;

/**
 * Interface for sending LocalMedia events.
 */
public interface LocalMediaEventListener {

    /**
     * LocalMediaPlayerBaseFooterFragment calls onNextPressed and onPreviousPressed from its arrows
     * and also passes this listener to ButtonsFragment.
     */
    void onFlickPressed();

    void onFlickOptionChange();

    void onNextPressed();

    void onPreviousPressed();
}
