/*
 * Glide-backed image engine for PictureSelector, kept as one lazily created instance. The plain,
 * folder and grid loaders load straight into the view; the folder and grid loaders make fixed-size
 * center-cropped thumbnails. The preview loader decodes a bitmap and uses its dimensions to decide
 * whether the long-image view or the ordinary view shows it. It reports the start and end of
 * loading to the callback.
 */
package com.talnovex.modelapp.utils.picture

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.talnovex.modelapp.R

/**
 * PictureSelector 的图片加载引擎（Glide）
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * by lazy creates the engine on the first call, synchronized by default, so every caller
         * gets the same object.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: a long image goes to the subsampling view, any other to the plain image view.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The loading state ends both on failure and when a bitmap arrives.
        callback?.onShowLoading()
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback?.onHideLoading()
                }

                override fun setResource(resource: Bitmap?) {
                    callback?.onHideLoading()
                    // A null bitmap only ends the loading state.
                    if (resource == null) {
                        return
                    }
                    val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                    // A long image falls back to the plain view when no long-image view is given.
                    if (isLong && longImageView != null) {
                        imageView.visibility = View.GONE
                        longImageView.visibility = View.VISIBLE
                        longImageView.setImage(ImageSource.cachedBitmap(resource))
                    } else {
                        longImageView?.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageBitmap(resource)
                    }
                }
            })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Decoded at 180×180 px and center-cropped, so folder covers stay small in memory.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .placeholder(R.mipmap.ic_placeholder_1_1)
            .into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells are decoded at 200×200 px and center-cropped.
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(R.mipmap.ic_placeholder_1_1)
            .into(imageView)
    }
}
