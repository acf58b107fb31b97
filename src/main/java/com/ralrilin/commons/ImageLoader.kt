/*
 * Contract for loading a URL into a Drawable and showing a Drawable in a view.
 */
package com.ralrilin.commons

import android.graphics.drawable.Drawable
import android.widget.ImageView

interface ImageLoader {
    fun loadImage(imageUrl: String, width: Int, height: Int, callback: (Drawable) -> Unit)
    fun displayDrawable(view: ImageView?, drawable: Drawable?)
}
