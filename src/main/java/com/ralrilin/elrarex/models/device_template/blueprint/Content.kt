package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.getClassName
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
     * Unlike sections built by BlueprintRevision, is_locked here comes from this Content's own
     * locked flag.
     */
    override fun getField(field: String, prefix: String?, gson: Gson): BlueprintField? {
        return when (field) {
            "files" -> BlueprintField(
                field,
                gson.toJson(files),
                8,
                "content",
                prefix,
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
            // files stays null when settings or its files are null, so the result holds null, not
            // an empty list. fileUrl fills two consecutive File parameters and the last is left
            // null.
            val files = blueprintV2.settings?.files?.map { key ->
                File(
                    key.fileId,
                    key.name,
                    key.hash,
                    key.kind,
                    key.fileUrl,
                    key.fileUrl,
                    key.destination_path,
                    null
                )
            }
            // Content built from a BlueprintV2 is always locked.
            return Content(
                files = files,
                locked = true
            )
        }
    }
}
