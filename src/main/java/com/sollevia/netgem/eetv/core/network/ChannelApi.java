/*
 * Declares one call returning the list of Channel values, with failures raised as NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.List;

public interface ChannelApi {

    List<Channel> getChannels() throws NetgemException;
}
