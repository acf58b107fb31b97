package app.sync

import io.esper.analytics.models.FailureBuilder

/**
 * Adds an event data entry and returns the same builder.
 */
fun FailureBuilder.getFailureBuilderWithEventData(key: String, value: String): FailureBuilder {
    addEventData(key, value)

    return this
}

fun isNonZero(i: Int?): Boolean {
    return i != null && i != 0
}

// Boolean to Int
fun booleanToInt(b: Boolean?): Int {
    // Both null and false give 0.
    return if (java.lang.Boolean.TRUE == b) 1 else 0
}

// Object to Boolean
fun toBoolean(o: Any?): Boolean? {
    // Other values are true only for the text "true" in any case; for example 1 gives false.
    return if (o is Boolean) o else if (o != null) o.toString().toBoolean() else null
}

// Object to ByteArray
fun toByteArray(o: Any?): ByteArray? {
    // Other values are encoded as UTF-8 text of toString.
    return if (o is ByteArray) o else if (o != null) o.toString().toByteArray() else null
}

// Object to Double
fun toDouble(o: Any?): Double? {
    return if (o is Double) o else if (o != null) o.toString().toDoubleOrNull() else null
}

// Object to Float
fun toFloat(o: Any?): Float? {
    return if (o is Float) o else if (o != null) o.toString().toFloatOrNull() else null
}

// Object to Int
fun toInt(o: Any?): Int? {
    // Other types are parsed through toString: 5L gives 5, but 5.0 gives null.
    return if (o is Int) o else if (o != null) o.toString().toIntOrNull() else null
}

// Object to Long
fun toLong(o: Any?): Long? {
    return if (o is Long) o else if (o != null) o.toString().toLongOrNull() else null
}
