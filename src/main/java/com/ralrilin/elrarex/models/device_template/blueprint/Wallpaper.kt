/*
 * Gson maps JSON to one wallpaper entry, and the companion turns the newer WallpaperSettings shape
 * into a flat list of these entries. When reading JSON, either the primary key or a listed
 * alternate key fills the id, url and screen types. Every field defaults to null, so a missing key
 * leaves its field null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.blueprint_v2.WallpaperSettings

data class Wallpaper(
        @SerializedName("wallpaper", alternate = ["id", Companion.WALLPAPER_ID])
        @Expose val wallpaper: String? = null,

        @SerializedName("url", alternate = [Companion.URL])
        @Expose var url: String? = null,

        @SerializedName("orientation")
        @Expose val orientation: String? = null,

        @SerializedName("orientations")
        @Expose val orientations: List<String>? = null,

        @SerializedName("screenTypes", alternate = [Companion.SCREEN_TYPES])
        @Expose val screenTypes: List<String>? = null

){

    companion object {
        private const val WALLPAPER_ID = "wallpaper_id"
        private const val URL = "wallpaper_url"
        private const val SCREEN_TYPES = "screen_types"

        /**
         * Returns an empty list when settings is null or both screen groups are null. Entries come
         * in a fixed order: home portrait, home landscape, then lock portrait. A lock landscape is
         * never read.
         */
        fun getWallpapersFromBlueprintV2(settings: WallpaperSettings?): MutableList<Wallpaper> {
            val wallpaperList = mutableListOf<Wallpaper>()
            settings?.homeScreen?.let {
                // A home entry is added only when both url and id are non-null. For example, a
                // portrait with an id but a null url adds nothing.
                if (it.portrait?.downloadUrl != null && it.portrait.wallpaperId != null) {
                    wallpaperList.add(Wallpaper(it.portrait.wallpaperId,
                            it.portrait.downloadUrl,
                            "PORTRAIT",
                            listOf("PORTRAIT"),
                            listOf("HOMESCREEN")))
                }
                if (it.landscape?.downloadUrl != null && it.landscape.wallpaperId != null) {
                    wallpaperList.add(Wallpaper(it.landscape.wallpaperId,
                            it.landscape.downloadUrl,
                            "LANDSCAPE",
                            listOf("LANDSCAPE"),
                            listOf("HOMESCREEN")))
                }
            }
            settings?.lockScreen?.let {
                // A lock portrait is added whenever it is present, and its id and url are passed
                // as they are, so either can be null in the result.
                it.portrait?.let {portrait ->
                    wallpaperList.add(Wallpaper(portrait.wallpaperId,
                            portrait.downloadUrl,
                            "PORTRAIT",
                            listOf("PORTRAIT"),
                            listOf("LOCKSCREEN")))
                }
            }

            return wallpaperList
        }
    }
}
