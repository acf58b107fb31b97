package io.selvarex.commons.contentproviderhelper

// Appends count "?," placeholders and drops the trailing comma
fun appendPlaceholders(stringBuilder: StringBuilder, count: Int): StringBuilder {
    if (count <= 0) {
        return stringBuilder
    }
    // With count 3, this appends "?,?,?".
    for (i in 1..count) {
        stringBuilder.append("?,")
    }
    if (count != 0) {
        // Callers must use the returned builder, because the argument keeps its trailing comma.
        return StringBuilder(stringBuilder.dropLast(1))
    }
    return stringBuilder
}
