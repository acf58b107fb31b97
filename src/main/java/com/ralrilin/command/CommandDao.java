package com.ralrilin.command;

import io.esper.analytics.db.EventDao;

import java.util.List;

public interface CommandDao extends EventDao<Command> {

    Command getById(long id);

    List<Command> getAll();

    /**
     * existsById and countById take the payload commandId, not the numeric row id used by getById.
     */
    boolean existsById(String commandId);

    int countById(String commandId);

    void deleteByState(int state);

    long insert(Command command);

    int update(Command command);

    void deleteByIds(String[] ids);

    /**
     * State is passed as an int here, not as the State enum.
     */
    int updateState(String commandId, int state);

    void updateTimestamp(String commandId, long timeInMillis);
}
