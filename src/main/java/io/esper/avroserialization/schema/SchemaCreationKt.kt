/*
 * Derives a tree of SchemaHolder nodes from an object by serializing it to JSON with Gson and
 * walking the parsed JSON alongside the original object. buildRecordSchema turns each JSON key
 * into a field through buildFieldSchema, which recurses into nested objects through
 * addRecordFields and into arrays through collectItemSchemas. toMap finds the matching child value
 * in the source object, so nested records and array items take their names and namespaces from the
 * child's class. When no child is found, they fall back to the parent. Array items are merged
 * through addItemSchema, which widens differing item schemas into a union.
 */
package io.esper.avroserialization.schema

import app.logging2.Logger.errorWithThrowable
import app.logging2.Logger.info
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared Gson instance that createSchemaHolder uses to serialize the model before parsing.
 */
private val GSON: Gson = Gson()
val gson: Gson
    get() = GSON

/**
 * Returns null for a null model, or when Gson's output cannot be parsed as a JSON object, such as
 * a model that serializes to a bare string or array. In that case the JSONException is logged, not
 * thrown.
 */
fun <T> createSchemaHolder(model: T?, name: String, namespace: String): SchemaHolder? {
        if (model != null) {
            try {
                val toJson = gson.toJson(model)

                info("SchemaCreation",  " json :: $toJson" )
                val json = JSONObject(toJson)
                return buildRootSchema(json, model, name, namespace)
            } catch (e: JSONException) {
                errorWithThrowable("SchemaCreation", "createSchemaHolder :: ${e.message}",e)
            }
        }
        return null
}

/**
 * Maps come back with their keys turned into strings. Other objects are read by reflection over
 * the fields their own class declares, keyed by the SerializedName value when one is present so
 * that the keys line up with Gson's JSON names.
 */
fun toMap(obj: Any): Map<String, Any?> {
        val hashMap = LinkedHashMap<String, Any?>()
        if (obj is Map<*, *>) {
            return obj.mapKeys { it.key.toString() }
        }
        for (field in obj::class.java.declaredFields) {
            if (!Modifier.isPublic(field.modifiers)) {
                field.isAccessible = true
            }
            if (field.isAnnotationPresent(SerializedName::class.java)) {
                val fieldName = field.getAnnotation(SerializedName::class.java)?.value
                    ?: field.name
                hashMap[fieldName] = field.get(obj)
            } else {
                hashMap[field.name] = field.get(obj)
            }
        }
        return hashMap
}

private fun collectItemSchemas(jsonArray: JSONArray, source: Any, schemaHolder: SchemaHolder) {
        var name = source::class.java.simpleName
        var namespace = source::class.java.`package`?.name

        // For lists, each JSON element is paired with the list element at the same index, so that
        // element's class gives the item name and namespace. A null element falls back to the list
        // itself.
        val isList = source is List<*>

        for (i in 0 until jsonArray.length()) {
            val itemSource =
                if (isList) (source as List<*>)[i] ?: source
                else source

            if (isList) {
                name = itemSource::class.java.simpleName
                namespace = itemSource::class.java.`package`?.name
            }

            // A nested array gets its own holder named after the current item class; that holder
            // is filled recursively and then merged in as a single item. A primitive type is added
            // only if the holder's items do not already include it, so a list of ten strings adds
            // one string item.
            when (val item = jsonArray[i]) {
                is JSONObject -> {
                    addItemSchema(
                        schemaHolder,
                        buildRecordSchema(item, itemSource, name, namespace)
                    )
                }

                is JSONArray -> {
                    val subSchemaHolder = SchemaHolder(name = name, namespace = namespace)
                    collectItemSchemas(item, itemSource, subSchemaHolder)
                    addItemSchema(schemaHolder, subSchemaHolder)
                }

                is Boolean -> {
                    if (!schemaHolder.containsItemType("boolean")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "boolean", name = name, namespace = namespace)
                        )
                    }
                }

                is String -> {
                    if (!schemaHolder.containsItemType("string")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "string", name = name, namespace = namespace)
                        )
                    }
                }

                is Int -> {
                    if (!schemaHolder.containsItemType("int")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "int", name = name, namespace = namespace)
                        )
                    }
                }

                is Long -> {
                    if (!schemaHolder.containsItemType("long")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "long", name = name, namespace = namespace)
                        )
                    }
                }

                is Float -> {
                    if (!schemaHolder.containsItemType("float")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "float", name = name, namespace = namespace)
                        )
                    }
                }

                is Double -> {
                    if (!schemaHolder.containsItemType("double")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "double", name = name, namespace = namespace)
                        )
                    }
                }

                is ByteArray -> {
                    if (!schemaHolder.containsItemType("bytes")) {
                        addItemSchema(
                            schemaHolder,
                            SchemaHolder(type = "bytes", name = name, namespace = namespace)
                        )
                    }
                }
            }
        }
}

/**
 * Merges one item schema into holder.item. The first item is stored as it is, an item with the
 * same name is merged with updateWith, and an existing union gains the item unless it is already
 * present. Any other differing item replaces holder.item with a new union. For example, a holder
 * named Tags whose item is named A, given an item named B, ends up with a union named Tags.item
 * that holds B and then A.
 */
fun addItemSchema(holder: SchemaHolder, itemSchema: SchemaHolder) {
        val currentItem = holder.item
        if (currentItem == null) {
            holder.item = itemSchema
        } else if (currentItem.name == itemSchema.name) {
            currentItem.updateWith(itemSchema)
        } else if (currentItem.type == "union") {
            if (!currentItem.union.contains(itemSchema)) {
                currentItem.union.add(itemSchema)
            }
        } else if (currentItem != itemSchema) {
            holder.item = SchemaHolder(
                "union",
                "${holder.name}.item",
                holder.namespace,
                union = mutableListOf(itemSchema, currentItem),
            )
        }
}

/**
 * Maps one JSON value to a field schema of the given name. Records and arrays recurse with source
 * as the object the field came from, and values of no listed type, such as JSONObject.NULL, get
 * type null.
 */
private fun buildFieldSchema(name: String, source: Any, field: Any?): SchemaHolder {
        val fieldHolder = SchemaHolder(name = name)
        when (field) {
            is JSONObject -> {
                fieldHolder.type = "record"
                addRecordFields(field, source, fieldHolder)
            }

            is JSONArray -> {
                fieldHolder.type = "array"
                collectItemSchemas(field, source, fieldHolder)
            }

            is Boolean -> {
                fieldHolder.type = "boolean"
            }

            is String -> {
                fieldHolder.type = "string"
            }

            is Int -> {
                fieldHolder.type = "int"
            }

            is Long -> {
                fieldHolder.type = "long"
            }

            is Float -> {
                fieldHolder.type = "float"
            }

            is Double -> {
                fieldHolder.type = "double"
            }

            is Byte -> {
                fieldHolder.type = "bytes"
            }

            else -> {
                fieldHolder.type = "null"
            }
        }
        return fieldHolder
}

/**
 * Unlike buildRecordSchema, a field equal to one already present is merged through updateWith. It
 * is appended only when no match exists or the merge reports false.
 */
private fun addRecordFields(json: JSONObject, source: Any, schemaHolder: SchemaHolder) {
        val sourceMap = toMap(source)
        for (name in json.keys()) {
            // When the source has no value under this key, the parent object is used instead, so
            // names below this field come from the parent's class.
            val fieldSource = (sourceMap[name] ?: source)
            val fieldHolder = buildFieldSchema(name, fieldSource, json.get(name))
            val oldFieldHolder = schemaHolder.field.find { it == fieldHolder }
            if (oldFieldHolder?.updateWith(fieldHolder) != true) {
                schemaHolder.field.add(fieldHolder)
            }
        }
}

private fun buildRootSchema(
        json: JSONObject,
        source: Any,
        name: String,
        namespace: String?
    ): SchemaHolder? {
        // A JSON null sentinel gives no schema; otherwise the root is a record carrying the
        // caller's name and namespace.
        if (json != JSONObject.NULL) {
            return buildRecordSchema(json, source, name, namespace)
        } else {
            return null
        }
}

/**
 * A null name or namespace leaves SchemaHolder's defaults in place. Each JSON key becomes one
 * field, added without merging.
 */
private fun buildRecordSchema(
        json: JSONObject,
        source: Any,
        name: String?,
        namespace: String?,
    ): SchemaHolder {
        val schemaHolder = SchemaHolder()
        name?.let { schemaHolder.name = it }
        namespace?.let { schemaHolder.namespace = it }
        schemaHolder.type = "record"

        val sourceMap = toMap(source)
        for (key in json.keys()) {
            val fieldSource = (sourceMap[key] ?: source)
            val fieldHolder = buildFieldSchema(key, fieldSource, json.get(key))
            schemaHolder.field.add(fieldHolder)
        }
        return schemaHolder
}
