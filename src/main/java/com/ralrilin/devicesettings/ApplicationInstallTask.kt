/*
 * Wraps one application in a Runnable, so that handing it to the processor's addAppsToDb can run
 * on an executor or thread.
 */
package com.ralrilin.devicesettings

import com.ralrilin.elrarex.models.device_template.blueprint.Application

internal class ApplicationInstallTask(
    private val application: Application,
    private val processor: ApplicationProcessor,
    private val tag: String,
    apps: List<*>
) : Runnable {
    override fun run() {
        processor.addAppsToDb(this.application)
    }
}
