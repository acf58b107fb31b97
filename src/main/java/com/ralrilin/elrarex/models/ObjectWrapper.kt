/*
 * Wraps one value of any type; equality and hashing follow that value.
 */
package com.ralrilin.elrarex.models

data class ObjectWrapper<T>(
    val data: T
)
