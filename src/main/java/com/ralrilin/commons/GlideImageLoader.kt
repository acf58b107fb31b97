/*
 * Wraps a Glide RequestManager as an ImageLoader. loadImage fetches a URL at a fixed size and
 * passes the decoded Drawable to a callback. displayDrawable puts an existing Drawable into an
 * ImageView. Bad input in either method is only logged, and nothing is loaded.
 */
package com.ralrilin.commons

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.logging2.Logger
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class GlideImageLoader(private val requestManager: RequestManager) : ImageLoader {

    /**
     * Turns a plain callback into a Glide target; clearing does nothing, so the callback runs only
     * when a resource is ready.
     */
    private class CallbackTarget(private val callback: (Drawable) -> Unit) : CustomTarget<Drawable>() {
        override fun onLoadCleared(placeholder: Drawable?) = Unit

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = callback(resource)
    }

    override fun loadImage(imageUrl: String, width: Int, height: Int, callback: (Drawable) -> Unit) {
        // A zero or negative value in either dimension skips the load, so the callback never
        // fires.
        if (width > 0 && height > 0) {
            // RGB_565 uses two bytes per pixel instead of four, and CENTER_OUTSIDE downsampling
            // scales the image toward the override size.
            requestManager.load(imageUrl)
                .apply(
                    RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_OUTSIDE)
                )
                .override(width, height)
                .into(CallbackTarget(callback))
        } else {
            Logger.debug("GlideImageLoader", "loadImageWithExactDimensions: " +
                        "The provided width: $width and/or height: $height values are invalid. " +
                        "Both values should be greater than zero."
            )
        }
    }

    override fun displayDrawable(view: ImageView?, drawable: Drawable?) {
        // With either argument null, the view is left as it is.
        if (view != null && drawable != null) {
            requestManager.load(drawable).into(view)
        } else {
            Logger.debug("GlideImageLoader", "loadDrawableIntoImageView: " +
                        "Either passed image view: $view or drawable: $drawable is null"
            )
        }
    }
}
