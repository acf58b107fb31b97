/*
 * Bundles a blueprint command's id, revision id, change and apply-all flags and optional blueprint
 * with the AbstractExecuter callback it carries.
 */
package com.ralrilin.registration

import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint

data class BlueprintCommandInfo (
    val commandId: String,
    val groupChanged: Boolean,
    val blueprintRevisionId: String,
    val applyAll: Boolean,
    val blueprint: Blueprint? = null,
    val callback: AbstractExecuter.Callback
)
