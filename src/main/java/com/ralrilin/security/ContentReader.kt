package com.ralrilin.security

import android.content.Context
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.Content
import com.ralrilin.elrarex.models.device_template.blueprint.File

/**
 * Reads raw values used to populate the Content policy section of a Blueprint.
 */
object ContentReader {

    /**
     * Null when there is no "content" entry or it has no files. A stored object of another type
     * throws ClassCastException.
     */
    fun getFiles(context: Context): List<File>? =
            (BlueprintRepository.getInstance(context).getObjectByName("content") as Content?)?.let { it.files }

}
