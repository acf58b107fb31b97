/*
 * Holds the numeric id the schema registry returns for a schema.
 */
package io.esper.avroserialization.api

data class SchemaRegisteryIdentifier(
    var id:Int
)
