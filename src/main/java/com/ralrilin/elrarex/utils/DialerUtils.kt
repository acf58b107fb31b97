@file:JvmName("DialerUtils")

package com.ralrilin.elrarex.utils

/*
Returns true if the `numbersList` is null or contains a number containing the
`number`
 */
fun matchesAnyNumber(numbersList: List<String>?, number: String): Boolean {
    // A null list means no restriction, so any number matches. An empty list matches nothing.
    if (numbersList == null)
        return true
    return numbersList.any{it.contains(number)}
}

fun isUssdCode(number: String): Boolean {
    return number.startsWith("*")
            || number.startsWith("#")
}
