package com.ralrilin.elrarex.models.branding

/**
 * Holds the branding asset URLs
 */
data class BrandingInfo(
    var bootAnimationUrl: String? = null,
    var shutdownAnimationUrl: String? = null,
    var bootLogoUrl: String? = null,
)
