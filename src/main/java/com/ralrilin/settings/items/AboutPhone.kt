/*
 * One parameter-and-value line; either side may be null.
 */
package com.ralrilin.settings.items

data class AboutPhone(
    val parameter: String?,
    val value: String?
)
