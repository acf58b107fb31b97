/*
 * Holds a single optional branding flag, which stays null unless assigned.
 */
package com.ralrilin.elrarex.models.branding

data class EsperBrandingDpcParam(
        var hideEsperInfoESettings: Boolean? = null
)
