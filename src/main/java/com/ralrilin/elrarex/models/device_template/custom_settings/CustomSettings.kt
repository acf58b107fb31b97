package com.ralrilin.elrarex.models.device_template.custom_settings

import com.ralrilin.elrarex.models.device_template.script_models.Script
import h.a.d.x.a
import h.a.d.x.c

data class CustomSettings(
    @a @c("settings")
    var settings: Settings? = null,

    @a  @c("dpcParams")
     val dpcParams: List<KeyPair>? = null,

    @a @c("managedAppConfigurations")
    val managedAppConfigurations: Map<String, Map<String, @JvmSuppressWildcards Any>>? = null,

    @a @c("commands")
    val commands: List<Map<String, String>>? = emptyList(),

    @a @c("scripts")
    val scripts: List<Script>? = emptyList()
)
