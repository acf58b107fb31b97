/*
 * Data access for stored Command rows; the abstract queries come from the persistence layer, and
 * the default methods build existence checks and single deletions out of countById, deleteByIds,
 * getById and deleteList.
 */
package com.ralrilin.command;

import io.esper.analytics.db.BaseDao;

import java.util.Collections;

import java.util.List;

public interface CommandDao extends BaseDao<Command> {

    Command getById(long id);

    List<Command> getAll();

    int deleteList(List<? extends Command> items);

    default boolean existsById(String commandId) {
        return CommandDaoUtils.hasMatching(this, commandId);
    }

    int countById(String commandId);

    void deleteByState(int state);

    long insert(Command command);

    int update(Command command);

    void deleteByIds(String[] ids);

    /**
     * How many stored commands have this name and resumeAfterReboot flag.
     */
    int getCommandCount(String name, int resumeAfterReboot);

    int save(Command command);

    default void deleteByCommandIds(String[] ids) {
        deleteByIds(ids);
    }

    /**
     * Deletes the command with this payload commandId and tells whether one was stored.
     */
    default boolean deleteByCommandId(String commandId) {
        // Counts before deleting, so the result tells whether a match existed; deleteByIds runs
        // even when none did.
        boolean stored = countById(commandId) > 0;
        deleteByIds(new String[]{commandId});
        return stored;
    }

    default void deleteRow(long id) {
        // An id with no row is ignored rather than treated as an error.
        Command command = getById(id);
        if (command != null) {
            deleteList(Collections.singletonList(command));
        }
    }

    void deleteAllExcept(String commandId, long id);
}
