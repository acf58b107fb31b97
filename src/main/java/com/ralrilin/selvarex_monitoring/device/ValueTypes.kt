/*
 * Turns values into strings and labels them with msgpack value types. Scalars use toString, while
 * NIL and container types are JSON-encoded with Gson.
 */
@file:JvmName("ValueTypes")

package com.ralrilin.selvarex_monitoring.device

import com.google.gson.Gson
import org.msgpack.value.ValueType

fun valueToString(value: Any?, type: ValueType?): String =
    when (type ?: ValueType.NIL) {
        ValueType.NIL, ValueType.ARRAY, ValueType.MAP, ValueType.BINARY, ValueType.EXTENSION -> Gson().toJson(value)
        ValueType.FLOAT, ValueType.STRING, ValueType.BOOLEAN, ValueType.INTEGER -> value.toString()
    }

/**
 * Long, Double, lists and maps all fall through to NIL.
 */
fun valueTypeOf(value: Any?): ValueType =
    when (value) {
        is Int -> ValueType.INTEGER
        is Boolean -> ValueType.BOOLEAN
        is Float, Float -> ValueType.FLOAT
        is String -> ValueType.STRING
        is Array<*> -> ValueType.ARRAY
        else -> ValueType.NIL
    }
