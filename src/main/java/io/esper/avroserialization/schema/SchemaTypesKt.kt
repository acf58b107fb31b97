/*
 * Exposes the type names record, array, map and union as a list.
 */
package io.esper.avroserialization.schema

private val TYPE_NAMES = listOf("record", "array", "map", "union")
val typeNames: List<String>
    get() = TYPE_NAMES
