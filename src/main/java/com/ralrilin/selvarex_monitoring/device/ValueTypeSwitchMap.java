/*
 * Maps msgpack ValueType constants to small case numbers, so switches can branch on an int instead
 * of the enum. Two tables are built once in the static initializer, each indexed by ordinal and
 * sized to ValueType.values(). They number the same nine types but in different orders, so a given
 * case number can mean a different type in each table.
 */
package com.ralrilin.selvarex_monitoring.device;

import org.msgpack.value.ValueType;

/**
 * Ordinal lookup tables used by switches over msgpack {@link ValueType}.
 */
public final class ValueTypeSwitchMap {
    /**
     * Any ordinal not assigned below stays 0, which matches none of the case numbers 1 to 9.
     */
    public static final int[] $SwitchMap$org$msgpack$value$ValueType = new int[ValueType.values().length];
    /**
     * Assigned only in the static block; the first table has ARRAY as 4, STRING as 5 and EXTENSION
     * as 6, while this one has STRING as 4, EXTENSION as 5 and ARRAY as 6.
     */
    public static final int[] $SwitchMap$org$msgpack$value$ValueType$;

    static {
        $SwitchMap$org$msgpack$value$ValueType[ValueType.INTEGER.ordinal()] = 1;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.BOOLEAN.ordinal()] = 2;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.FLOAT.ordinal()] = 3;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.ARRAY.ordinal()] = 4;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.STRING.ordinal()] = 5;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.EXTENSION.ordinal()] = 6;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.BINARY.ordinal()] = 7;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.MAP.ordinal()] = 8;
        $SwitchMap$org$msgpack$value$ValueType[ValueType.NIL.ordinal()] = 9;
        $SwitchMap$org$msgpack$value$ValueType$ = new int[ValueType.values().length];
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.INTEGER.ordinal()] = 1;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.BOOLEAN.ordinal()] = 2;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.FLOAT.ordinal()] = 3;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.STRING.ordinal()] = 4;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.EXTENSION.ordinal()] = 5;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.ARRAY.ordinal()] = 6;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.BINARY.ordinal()] = 7;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.MAP.ordinal()] = 8;
        $SwitchMap$org$msgpack$value$ValueType$[ValueType.NIL.ordinal()] = 9;
    }
}
