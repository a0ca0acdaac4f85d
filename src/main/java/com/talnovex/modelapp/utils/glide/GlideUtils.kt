/*
 * Four Glide loaders that share one pattern. Each uses the given context, or the view's own
 * context when it is null, and the same drawable as placeholder and error image, then adds an
 * optional transform or listener. Corner sizes are given in dp and converted through
 * DisplayManager.dip2px, so they follow screen density.
 */
package com.talnovex.modelapp.utils.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talnovex.modelapp.utils.DisplayManager

/**
 * 图片加载：the placeholder shows while loading and stays on error.
 */
object GlideUtils {

    /**
     * In dp; at density 3 it becomes 15 px, because 5 × 3 + 0.5 is truncated to 15.
     */
    private const val TOP_CORNER_DP = 5f

    fun showImageView(context: Context?, placeholder: Int, url: String?, imageView: ImageView) {
        Glide.with(context ?: imageView.context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .into(imageView)
    }

    /**
     * Center-cropped with the two top corners rounded.
     */
    fun showImageViewTopCorner(context: Context?, placeholder: Int, url: String?, imageView: ImageView) {
        val radius = DisplayManager.dip2px(TOP_CORNER_DP).toFloat()
        // Transforms apply in order: the image is center-cropped first, then only its top-left and
        // top-right corners are rounded.
        Glide.with(context ?: imageView.context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .transform(CenterCrop(), GranularRoundedCorners(radius, radius, 0f, 0f))
            .into(imageView)
    }

    /**
     * Center-cropped with every corner rounded by radius dp.
     */
    fun showImageViewCorner(context: Context?, placeholder: Int, url: String?, imageView: ImageView, radius: Int) {
        // The pixel radius is kept at least 1, so a radius of 0 dp still gives a positive value; 8
        // dp at density 2 gives 16 px.
        Glide.with(context ?: imageView.context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .transform(CenterCrop(), RoundedCorners(DisplayManager.dip2px(radius.toFloat()).coerceAtLeast(1)))
            .into(imageView)
    }

    /**
     * Fills the view's width and sets its height from the image's aspect ratio.
     */
    fun loadIntoUseFitWidth(context: Context?, placeholder: Int, url: String?, imageView: ImageView) {
        Glide.with(context ?: imageView.context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide go on to show the error drawable.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // A drawable with no intrinsic size leaves the height unchanged.
                    if (resource.intrinsicWidth > 0 && resource.intrinsicHeight > 0) {
                        var width = imageView.width - imageView.paddingLeft - imageView.paddingRight
                        if (width <= 0) {
                            // Before layout the content width can be 0 or less, so the screen
                            // width is used instead.
                            width = imageView.resources.displayMetrics.widthPixels
                        }
                        val params = imageView.layoutParams
                        if (params != null) {
                            // The height is the content width × image height ÷ image width, plus
                            // vertical padding. For example, a 1000×500 image in a 1080 px content
                            // width gives 540 px plus the padding.
                            params.height = Math.round(width.toFloat() * resource.intrinsicHeight / resource.intrinsicWidth) +
                                    imageView.paddingTop + imageView.paddingBottom
                            imageView.layoutParams = params
                        }
                    }
                    // FIT_XY stretches the image to the new bounds, which now match its aspect
                    // ratio.
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    return false
                }
            })
            .into(imageView)
    }
}
