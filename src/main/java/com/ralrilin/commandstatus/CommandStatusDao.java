package com.ralrilin.commandstatus;

import io.esper.analytics.db.EventDao;
import io.selvarex.commons.models.CommandStatus;

import java.util.List;

public interface CommandStatusDao extends EventDao<CommandStatus> {

    List<CommandStatus> getAll();

    @Override
    int deleteAll();

    /**
     * Matches the row by id only.
     */
    void delete(CommandStatus commandStatus);
}
