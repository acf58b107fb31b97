/*
 * A result type where Success carries data and no message, and Failure carries a message and null
 * data.
 */
package com.ralrilin.elrarex.utils

sealed class Outcome<T> private constructor(val data: T? = null, val errorMessage: String? = null) {
    class Success<T>(data: T): Outcome<T>(data = data)
    class Failure<T>(errorMessage: String): Outcome<T>(errorMessage = errorMessage)
}
