/*
 * Host callbacks for showing all sliders except one and for channel selection changes.
 */
package com.sollevia.netgem.eetv.fragment;

import com.sollevia.netgem.eetv.core.model.Channel;

public interface SlidersContainer {

    void displaySlidersExcept(int sliderIndex, boolean smoothScroll);

    void onSelectedChannelChange(Channel channel);
}
