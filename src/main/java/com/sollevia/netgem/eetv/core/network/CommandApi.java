/*
 * Declares one call that takes a GetCommandsRequest and returns the matching PlatformCommand list,
 * throwing NetgemException on failure.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;

import java.util.List;

public interface CommandApi {

    List<PlatformCommand> getCommands(GetCommandsRequest request) throws NetgemException;
}
