/*
 * Answers questions about the commands held in the shared CommandsManager list for a given
 * program: which command applies to it, whether a timer command of a given type has completed, and
 * which commands are user managed. Every lookup scans that list in its stored order and returns
 * the first match, so list order decides ties. getCommandInfosForProgram first picks a favorite
 * command by series id or program id and marks it as series or not, then looks for a command
 * modified later on the same series timer or npvr id that supersedes it. No state is kept here,
 * but setIsSerie and setCommandInfosForProgram change commands owned by the manager.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.model.CommandInfos;
import com.sollevia.netgem.eetv.core.model.CommandStatus;
import com.sollevia.netgem.eetv.core.model.CommandType;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.Iterator;
import java.util.List;

public class CommandsHelper {

    /**
     * Returns the id, status and type to show for a program's command. The result is null when no
     * command matches, or when any exception is thrown during the lookup, which is logged. A later
     * superseding command takes priority over the favorite; otherwise the favorite's own values
     * are used.
     */
    public static CommandInfos getCommandInfosForProgram(final Program program) {
        CommandInfos commandInfos = null;

        try {
            PlatformCommand favoriteCommand = getFavoriteCommand(program);

            if (favoriteCommand != null) {
                // The superseding checks read the isSerie flag that getFavoriteCommand has just
                // set, so the favorite must be picked first.
                commandInfos = tryToReturnCommandInfosForCreateCommand(favoriteCommand);
                if (commandInfos == null) {
                    commandInfos = new CommandInfos(favoriteCommand.getId(), favoriteCommand.getStatus(), favoriteCommand.getType());
                }
            }

        } catch (Exception e) {
            CoreLogger.error(e);
        }
        return commandInfos;
    }

    // Looks for a more recent command targeting the same recording or series timer
    private static CommandInfos tryToReturnCommandInfosForCreateCommand(PlatformCommand favoriteCommand) {
        // The first qualifying command in list order is returned, which is not necessarily the
        // newest when several later commands qualify.
        for (PlatformCommand managerPlatformCommand : CommandsManager.getInstance().getPlatformCommands()) {
            if (isAnotherCommandWithTheSameRecordingAndCreateName(favoriteCommand, managerPlatformCommand) ||
                    isAnotherCommandWithTheSameSeriesIdAndCreateTimerNameWithNpvrId(favoriteCommand, managerPlatformCommand)) {
                return new CommandInfos(managerPlatformCommand.getId(), managerPlatformCommand.getStatus(), managerPlatformCommand.getType());
            }
        }
        return null;
    }

    /**
     * Each command is tested first as a series match and then as a program match, and the loop
     * stops at the first command that passes either test. For example, if a non-series command
     * whose program id matches comes before a series command with the same series id, the first
     * one is returned with isSerie false. The flag is written into the command object owned by the
     * manager.
     */
    private static PlatformCommand getFavoriteCommand(Program program) {
        PlatformCommand favoriteCommand = null;

        for (PlatformCommand managerPlatformCommand : CommandsManager.getInstance().getPlatformCommands()) {
            if (isCommandWithSeriesId(managerPlatformCommand) && isSameSeriesId(program, managerPlatformCommand)) {
                favoriteCommand = managerPlatformCommand;
                favoriteCommand.setIsSerie(true);
                break;
            } else if ((program != null && program.doesIdMatch(managerPlatformCommand.getProgramId()))
                    || (managerPlatformCommand.getProgram() != null && managerPlatformCommand.getProgram().doesIdMatch(program.getId()))) {
                favoriteCommand = managerPlatformCommand;
                favoriteCommand.setIsSerie(false);
                break;
            }
        }

        return favoriteCommand;
    }

    /**
     * Applies only when the favorite is not a series. The candidate must have the same non-null
     * npvr id and a strictly later last-modified time, so the favorite never matches itself. A
     * null last-modified time throws, and the caller's catch turns that into a null result.
     */
    private static boolean isAnotherCommandWithTheSameSeriesIdAndCreateTimerNameWithNpvrId(PlatformCommand commandManagerTemp,
                                                                                           PlatformCommand managerPlatformCommand) {
        return !commandManagerTemp.isSerie() && managerPlatformCommand.getNpvrId() != null && commandManagerTemp.getNpvrId() != null &&
                managerPlatformCommand.getNpvrId().equals(commandManagerTemp.getNpvrId()) &&
                (managerPlatformCommand.getLastModifiedTime().compareTo(commandManagerTemp.getLastModifiedTime()) > 0);
    }

    /**
     * Applies only when the favorite is a series. The candidate's type name must contain "Series"
     * and either "Create" or "Remove", its series timer id must equal the favorite's, and it must
     * have been modified strictly later.
     */
    private static boolean isAnotherCommandWithTheSameRecordingAndCreateName(PlatformCommand commandManagerTemp,
                                                                             PlatformCommand managerPlatformCommand) {
        return commandManagerTemp.isSerie() && managerPlatformCommand.getType() != null && managerPlatformCommand.getType().getName().contains("Series") &&
                (managerPlatformCommand.getType().getName().contains("Create") || managerPlatformCommand.getType().getName().contains("Remove")) &&
                managerPlatformCommand.getSeriesTimerId() != null &&
                managerPlatformCommand.getSeriesTimerId().equals(commandManagerTemp.getSeriesTimerId()) &&
                (managerPlatformCommand.getLastModifiedTime().compareTo(commandManagerTemp.getLastModifiedTime()) > 0);
    }

    /**
     * Classifies by the text of the type name rather than by a fixed set of types: any name
     * containing "Series" counts. Exceptions, such as a null name, are logged and give false.
     */
    private static boolean isCommandWithSeriesId(PlatformCommand managerPlatformCommand) {
        boolean isSerie = false;
        try {
            if (managerPlatformCommand.getType() != null && managerPlatformCommand.getType().getName().contains("Series")) {
                isSerie = true;
            }

        } catch (Exception e) {
            CoreLogger.error(e);
        }
        return isSerie;
    }

    /**
     * True only when both series ids are non-null, the program's is non-empty, and they are equal.
     * A null program throws inside the try and gives false after logging.
     */
    private static boolean isSameSeriesId(Program program, PlatformCommand managerPlatformCommand) {
        boolean isSame = false;
        try {
            if (program.getSerieId() != null && managerPlatformCommand.getSeriesId() != null) {
                if (!TextUtils.isEmpty(program.getSerieId()) && program.getSerieId().equals(managerPlatformCommand.getSeriesId())) {
                    isSame = true;
                }
            }

        } catch (Exception e) {
            CoreLogger.error(e);
        }
        return isSame;
    }

    /**
     * Matches on the stored program id or on the attached program's id, and returns null when no
     * command matches.
     */
    public static PlatformCommand getCommandForProgram(Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (isCommandForProgram(program, pf)) {
                return pf;
            }
        }
        return null;
    }

    /**
     * Returns the first command whose id equals commandId, or null when none does.
     */
    public static PlatformCommand getCommandByProgramAndId(final Program program, final String commandId) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getId().equals(commandId)) {
                return pf;
            }
        }
        return null;
    }

    /**
     * Guava's toList returns an immutable snapshot of the matches in list order, so later changes
     * to the manager's list are not reflected in it.
     */
    public static List<PlatformCommand> getAllCommandsForProgram(final Program program) {
        return FluentIterable.from(CommandsManager.getInstance().getPlatformCommands()).filter(new Predicate<PlatformCommand>() {
            @Override
            public boolean apply(PlatformCommand platformCommand) {
                return isCommandForProgram(program, platformCommand);
            }
        }).toList();
    }

    /**
     * The program argument must be non-null. Each command can match through either of its two
     * sources of program identity.
     */
    private static boolean isCommandForProgram(final Program program, PlatformCommand pf) {
        return (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()))
                || (pf.getProgram() != null && pf.getProgram().getId().equals(program.getId()));
    }

    /**
     * Unlike isCommandForProgram, this checks only the stored program id, not the attached
     * program. Both the type and the COMPLETED status must match.
     */
    public static boolean isCreateTimerCompleted(Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) && CommandType.CREATE_TIMER == pf.getType()
                    && pf.getStatus() == CommandStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isCreateTimerCompleted, for REMOVE_TIMER.
     */
    public static boolean isDeleteTimerCompleted(Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) && CommandType.REMOVE_TIMER == pf.getType()
                    && pf.getStatus() == CommandStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the status and type on the first command matching the program and then persists
     * the manager through save. When nothing matches, nothing is changed or saved.
     */
    public static CommandInfos setCommandInfosForProgram(Program program, CommandStatus commandStatus, CommandType commandType) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if ((pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) ||
                    ((pf.getProgram() != null && pf.getProgram().getId().equals(program.getId()))))) {
                pf.setStatus(commandStatus);
                pf.setType(commandType);
                // save runs after both setters, so the persisted command carries the new status
                // and type together.
                CommandsManager.getInstance().save();
                break;
            }
        }

        return null;
    }

    /**
     * Same scan as isCreateTimerCompleted, for CREATE_SERIES_TIMER.
     */
    public static boolean isCreateSeriesTimerCompleted(Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) && CommandType.CREATE_SERIES_TIMER == pf.getType()
                    && pf.getStatus() == CommandStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isCreateTimerCompleted, for REMOVE_SERIES_TIMER.
     */
    public static boolean isRemoveSeriesTimerCompleted(Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) && CommandType.REMOVE_SERIES_TIMER == pf.getType()
                    && pf.getStatus() == CommandStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isCreateTimerCompleted, for UNSKIP_TIMER.
     */
    public static boolean isUnskipTimerCompleted(final Program program) {
        for (PlatformCommand pf : CommandsManager.getInstance().getPlatformCommands()) {
            if (pf.getProgramId() != null && pf.getProgramId().equals(program.getId()) && CommandType.UNSKIP_TIMER == pf.getType()
                    && pf.getStatus() == CommandStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters in place and returns the same list, which must support Iterator.remove. Commands
     * with a null type or a type that is not user managed are removed. A null list is returned as
     * null.
     */
    public static List<PlatformCommand> getUserManagedCommands(List<PlatformCommand> result) {
        if (result != null) {
            Iterator<PlatformCommand> it = result.iterator();
            while (it.hasNext()) {
                PlatformCommand pf = it.next();
                if (pf.getType() == null || !pf.getType().isUserManaged()) {
                    it.remove();
                }
            }
        }
        return result;
    }
}
