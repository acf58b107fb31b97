/*
 * Declares the shape shared by BlueprintField and BackupBlueprintField, plus one column-name
 * constant per property for storing them.
 */
package com.ralrilin.elrarex.models.device_template

interface IBlueprintFieldModel {

    val type: Int?
    val value: String?
    val section: String?
    val processor: String?
    val locked: Boolean?
    val clazz: String?
    val id: Long
    val name_of_field: String
    /**
     * The only mutable member, so an error message can be set on an existing instance.
     */
    var field_error_message: String?



    companion object {
        // Each constant equals its property's name, so renaming a property needs the matching
        // constant renamed too.
        const val ID_COLUMN_NAME = "id"
        const val NAME_OF_FIELD_COLUMN_NAME = "name_of_field"
        const val VALUE_COLUMN_NAME = "value"
        const val TYPE_COLUMN_NAME = "type"
        const val SECTION_COLUMN_NAME = "section"
        const val PROCESSOR_COLUMN_NAME = "processor"
        const val LOCKED_COLUMN_NAME = "locked"
        const val CLAZZ_COLUMN_NAME = "clazz"
        const val FIELD_ERROR_MESSAGE_COLUMN_NAME = "field_error_message"
    }
}
