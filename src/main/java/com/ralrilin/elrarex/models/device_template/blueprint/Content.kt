/*
 * Holds a blueprint's content section, a file list plus a lock flag, and exposes it through the
 * same getAllFields and getField contract as the revision. The whole file list goes into a single
 * LIST field as Gson JSON text. The companion builds a Content from a BlueprintV2 instead of from
 * JSON.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.LIST
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("files") val files: List<File>? = null,
    @SerializedName("locked") val locked: Boolean? = null
) : IBlueprintFields {

    override fun getAllFields(): List<String> {
        return listOf(
            "files"
        )
    }

    /**
     * Unlike sections built by BlueprintRevision, locked here comes from this Content's own
     * locked flag.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        return when (field) {
            "files" -> BlueprintField(
                field,
                gson.toJson(files),
                LIST,
                "content",
                processor,
                locked = this.locked,
                clazz = File::class.java.getClassName()
            )

            else -> {
                null
            }
        }
    }

    companion object {
        fun getContentFromBlueprintV2(blueprintV2: BlueprintV2): Content {
            // This maps each BlueprintV2 file to one File, keeping order and count. If settings or
            // its files are absent, files stays null, and getField then yields the text "null".
            val files = blueprintV2.settings?.files?.map { file ->
                File(
                    file.fileId,
                    file.name,
                    file.hash,
                    file.kind,
                    file.fileUrl,
                    file.fileUrl,
                    file.destination_path,
                    null
                )
            }
            // A Content built this way is always locked, whatever the BlueprintV2 holds, so its
            // field reports locked as true.
            return Content(
                files = files,
                locked = true
            )
        }
    }
}
