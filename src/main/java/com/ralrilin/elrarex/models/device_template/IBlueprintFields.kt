/*
 * Turns field names into BlueprintField lists: implementations supply the full name list and
 * single-name lookup, and the default methods map names through getField.
 */
package com.ralrilin.elrarex.models.device_template

import com.google.gson.Gson

interface IBlueprintFields {
    fun getAllFields(): List<String>

    fun getField(name: String, processor: String?, gson: Gson = Gson()): BlueprintField?
    
    fun getFields(processor: String?, excluded: List<String>? = null, gson: Gson = Gson()): List<BlueprintField> {
        // A null excluded list keeps every name.
        val includedNames = getAllFields().filter { excluded?.contains(it) != true }
        // Names whose getField returns null are dropped silently, keeping getAllFields order.
        return includedNames.mapNotNull { getField(it, processor, gson) }
    }

    /**
     * Looks up only the given names, in their order.
     */
    fun getFields(fields: List<String>, processor: String?, gson: Gson = Gson()): List<BlueprintField> {
        return fields.mapNotNull { getField(it, processor, gson) }
    }
}
