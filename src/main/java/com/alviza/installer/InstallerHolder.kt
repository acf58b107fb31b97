/*
 * Keeps one process-wide Installer in a static slot; getInstaller returns null until setInstaller
 * has been called.
 */
package com.alviza.installer

import com.alviza.installer.api.Installer

object InstallerHolder {

    private var installer: Installer? = null
    @JvmStatic
    fun getInstaller(): Installer? {
        return installer
    }
    @JvmStatic
    fun setInstaller( installerInterface: Installer) {
        // only the first registered installer is kept
        if (installer == null) {
            installer = installerInterface
        }
    }
}
