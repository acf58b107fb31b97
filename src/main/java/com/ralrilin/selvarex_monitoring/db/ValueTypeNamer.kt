/*
 * Returns a msgpack ValueType's enum constant name, for example STRING.
 */
package com.ralrilin.selvarex_monitoring.db

import org.msgpack.value.ValueType

class ValueTypeNamer {
    fun nameOf(valueType: ValueType) = valueType.name
}
