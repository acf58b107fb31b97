package com.ralrilin.elrarex.constants

/**
 * Singleton class for a list of exempted packages
 */
object ExemptPackages {
    /**
     * Fixed, read-only list of package names, kept in the order written.
     */
    private val exemptPackages: List<String> = listOf(
            "io.esper.titanium",
            "io.esper.devicesdk.test"
    )

    fun getExemptPackages(): List<String> {
        return exemptPackages
    }
}
