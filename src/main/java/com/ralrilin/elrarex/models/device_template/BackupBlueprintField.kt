/*
 * Holds a backup copy of one blueprint field, sharing IBlueprintFieldModel with BlueprintField and
 * matching it by name.
 */
package com.ralrilin.elrarex.models.device_template

data class BackupBlueprintField(
    override val name_of_field: String,
    override val value: String?,
    override val type: Int?,
    override val section: String?,
    override val processor: String?,
    override val locked: Boolean? = true,
    override val clazz: String? = null,
    override val id: Long = 0,
    override var field_error_message: String? = null
) :IBlueprintFieldModel{
    companion object {
        const val TABLE_NAME = "BackupBlueprintField"
    }

    /**
     * Equals a BlueprintField or a String when name_of_field matches, whatever the values; any
     * other object, including another BackupBlueprintField, falls to Any's identity check.
     */
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is BlueprintField -> {
                (this === other) || name_of_field == other.name_of_field
            }

            is String -> name_of_field == other
            else -> super.equals(other)
        }
    }

}
