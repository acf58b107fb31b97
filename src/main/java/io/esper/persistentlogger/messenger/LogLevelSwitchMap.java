/*
 * Holds two identical tables that turn a LogLevel's ordinal into a case index: INFO 1, DEBUG 2,
 * WARNING 3, ERROR 4. This lets a switch branch on a plain int.
 */
package io.esper.persistentlogger.messenger;

import io.esper.logger.models.LogLevel;

// Maps LogLevel ordinals to switch case indices
public final class LogLevelSwitchMap {
    /**
     * Sized by the enum's value count. Whatever ordinal INFO has, that slot holds 1, and any level
     * with no assignment below stays 0, which matches no case.
     */
    public static final int[] $SwitchMap$io$esper$logger$models$LogLevel = new int[LogLevel.values().length];
    public static final int[] $SwitchMap$io$esper$logger$models$LogLevel$;

    static {
        $SwitchMap$io$esper$logger$models$LogLevel[LogLevel.INFO.ordinal()] = 1;
        $SwitchMap$io$esper$logger$models$LogLevel[LogLevel.DEBUG.ordinal()] = 2;
        $SwitchMap$io$esper$logger$models$LogLevel[LogLevel.WARNING.ordinal()] = 3;
        $SwitchMap$io$esper$logger$models$LogLevel[LogLevel.ERROR.ordinal()] = 4;
        $SwitchMap$io$esper$logger$models$LogLevel$ = new int[LogLevel.values().length];
        $SwitchMap$io$esper$logger$models$LogLevel$[LogLevel.INFO.ordinal()] = 1;
        $SwitchMap$io$esper$logger$models$LogLevel$[LogLevel.DEBUG.ordinal()] = 2;
        $SwitchMap$io$esper$logger$models$LogLevel$[LogLevel.WARNING.ordinal()] = 3;
        $SwitchMap$io$esper$logger$models$LogLevel$[LogLevel.ERROR.ordinal()] = 4;
    }
}
