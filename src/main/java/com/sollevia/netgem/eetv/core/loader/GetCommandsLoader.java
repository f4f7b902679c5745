/*
 * Fetches platform commands from the command API and stores them in CommandsManager before
 * returning them to the caller.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;

import java.util.List;

public class GetCommandsLoader extends BaseLoader<List<PlatformCommand>> {

    private GetCommandsRequest mGetCommandsRequest;

    public GetCommandsLoader(final Context context, final GetCommandsRequest getCommandsRequest) {
        super(context);
        mGetCommandsRequest = getCommandsRequest;
    }

    @Override
    protected List<PlatformCommand> doLoadInBackground() throws Exception {
        List<PlatformCommand> commands = CoreManager.getInstance().getCommandApi().getCommands(mGetCommandsRequest);

        // Only a non-empty result replaces the stored commands. A null or empty list is still
        // returned but leaves whatever CommandsManager already held.
        if (commands != null && !commands.isEmpty()) {
            CommandsManager.getInstance().setCommands(commands);
        }

        return commands;
    }

}
