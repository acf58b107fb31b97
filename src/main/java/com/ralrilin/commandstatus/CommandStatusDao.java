/*
 * Declares the CommandStatus operations beyond BaseDao: listing all rows and deleting one row, a
 * list of rows or every row.
 */
package com.ralrilin.commandstatus;

import io.esper.analytics.db.BaseDao;
import io.selvarex.commons.models.CommandStatus;

import java.util.List;

public interface CommandStatusDao extends BaseDao<CommandStatus> {

    List<CommandStatus> getAll();

    int deleteList(List<? extends CommandStatus> items);

    @Override
    int deleteAll();

    void delete(CommandStatus commandStatus);
}
