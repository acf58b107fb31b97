/*
 * Checks through countById whether any stored command has this commandId.
 */
package com.ralrilin.command;

public final class CommandDaoUtils {
    public static boolean hasMatching(CommandDao commandDao, String commandId){
        return commandDao.countById(commandId) > 0;
    }
}
