/*
 * Helpers for content-provider requests. buildQueryParams packs the query pieces into a map under
 * fixed upper-case keys. withId and toInt take an untyped value and throw IllegalArgumentException
 * unless it is exactly a Long or an Int. The JvmName annotation exposes these top-level functions
 * to Java as static methods of QueryBuilder.
 */
@file:JvmName("QueryBuilder")

package io.selvarex.commons

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri

/**
 * Builds the map of query parameters, keyed by parameter name, used for a content provider request.
 */
fun buildQueryParams(
    tableName: String? = null,
    queryType: String? = null,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    jsonExtras: String? = null,
    limit: String? = null,
    contentValues: ContentValues? = null
): Map<String, Any?> {
    // All nine keys are always present, even when their value is null.
    return mapOf(
        "TABLE_NAME" to tableName,
        "QUERY_TYPE" to queryType,
        "PROJECTION" to projection,
        "SELECTION" to selection,
        "SELECTION_ARGS" to selectionArgs,
        "SORT_ORDER" to sortOrder,
        "JSON_EXTRAS" to jsonExtras,
        "LIMIT" to limit,
        "CONTENT_VALUES" to contentValues
    )
}

fun withId(uri: Uri, id: Any?): Uri {
    // A boxed Int such as 5 fails this check; only a Long passes.
    if (id !is Long) {
        throw IllegalArgumentException("Invalid argument, id is not of type Long")
    }
    return ContentUris.withAppendedId(uri, id)
}

fun toInt(value: Any?): Int {
    if (value !is Int) {
        throw IllegalArgumentException("Invalid argument, value is not of type Int")
    }
    return value
}
