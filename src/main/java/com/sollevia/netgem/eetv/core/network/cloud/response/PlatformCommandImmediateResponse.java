/*
 * Copies the command id, numeric status and execution time from an immediate command reply into a
 * PlatformCommandImmediate.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.PlatformCommandImmediate;

public class PlatformCommandImmediateResponse {

    private String commandId;
    private int status;
    private String time_of_execution;

    public PlatformCommandImmediate toPlatformCommandImmediate() {
        PlatformCommandImmediate platformCommandImmediate = new PlatformCommandImmediate();
        platformCommandImmediate.setCommandId(commandId);
        platformCommandImmediate.setStatusCode(status);
        // The execution time is passed on as the raw string, without parsing.
        platformCommandImmediate.setExecutionTime(time_of_execution);

        return platformCommandImmediate;
    }

}
