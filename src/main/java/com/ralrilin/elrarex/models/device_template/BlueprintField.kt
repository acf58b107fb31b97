/*
 * Holds one named blueprint field with its value and metadata, where identity in equals and
 * hashCode rests on the name alone.
 */
package com.ralrilin.elrarex.models.device_template

data class BlueprintField(
        override val name_of_field: String,
        override val value: String?,
        override val type: Int?,
        override val section: String?,
        override val processor: String?,
        override val locked: Boolean? = true,
        override val clazz: String? = null,
        override val id: Long = 0L,
        override var field_error_message: String? = null
): IBlueprintFieldModel {
    companion object {
        const val TABLE_NAME = "BlueprintField"
    }

    /**
     * A field named "a" equals another BlueprintField named "a" even if value or section differ,
     * and also equals the plain String "a".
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

    /**
     * Matches equals by hashing only name_of_field, so same-name fields land together in sets and
     * maps, and a name String hashes alike too.
     */
    override fun hashCode(): Int = name_of_field.hashCode()

}
