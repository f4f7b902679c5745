/*
 * Ties a platform command id to a command status and type. Status and type can be replaced later
 * through chained setters, while the id is fixed at construction.
 */
package com.sollevia.netgem.eetv.core.model;

public class CommandInfos {
    private String platformCommandId;
    private CommandStatus mCommandStatus;
    private CommandType mCommandType;

    public CommandStatus getCommandStatus() {
        return mCommandStatus;
    }

    /**
     * Returns this so a status change can be chained with a type change in one expression.
     */
    public CommandInfos setCommandStatus(final CommandStatus commandStatus) {
        mCommandStatus = commandStatus;
        return this;
    }

    public CommandType getCommandType() {
        return mCommandType;
    }

    public CommandInfos setCommandType(final CommandType commandType) {
        mCommandType = commandType;
        return this;
    }

    public CommandInfos(final String platformCommandId, final CommandStatus commandStatus, final CommandType commandType) {
        this.platformCommandId = platformCommandId;
        this.mCommandStatus = commandStatus;
        this.mCommandType = commandType;
    }

    public String getPlatformCommandId() {
        return platformCommandId;
    }
}
