/*
 * Declares a marker annotation with SOURCE retention, so it never reaches bytecode or reflection.
 */
package com.ralrilin.elrarex.models.device_template.blueprint.constants

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class FieldTypes
