/*
 * Exposes five password-quality names in a set built on first access; every call returns that same
 * mutable instance, so callers share any changes.
 */
package com.ralrilin.elrarex.constants

object PasswordQualities {
    private val qualitySet: HashSet<String> by lazy {
        hashSetOf(
            "PASSWORD_QUALITY_NUMERIC",
            "PASSWORD_QUALITY_NUMERIC_COMPLEX",
            "PASSWORD_QUALITY_ALPHABETIC",
            "PASSWORD_QUALITY_ALPHANUMERIC",
            "PASSWORD_QUALITY_COMPLEX"
        )
    }

    @JvmStatic
    fun getPasswordQualities(): HashSet<String> {
        return qualitySet
    }
}
