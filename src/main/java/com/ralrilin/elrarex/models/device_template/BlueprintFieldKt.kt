/*
 * Names a Class, preferring canonicalName over name; a null receiver gives null.
 */
@file:JvmName("BlueprintFieldKt")

package com.ralrilin.elrarex.models.device_template

fun Class<*>?.getClassName(): String? {
    return this?.canonicalName ?: this?.name ?: this?.simpleName
}
