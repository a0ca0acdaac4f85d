/*
 * Banner image loader: each slide is center-cropped and loaded by Glide, and the square
 * placeholder shows while loading and on error.
 */
package com.talnovex.modelapp.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talnovex.modelapp.R
import com.youth.banner.loader.ImageLoader

/**
 * 轮播图加载
 */
class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context)
            .load(path)
            .placeholder(R.mipmap.ic_placeholder_1_1)
            .error(R.mipmap.ic_placeholder_1_1)
            .into(imageView)
    }
}
