package com.talnovex.modelapp.utils

import android.content.res.Resources

/**
 * 尺寸换算
 */
object DisplayManager {

    /**
     * dp to px with the screen density, rounded to the nearest pixel.
     */
    fun dip2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
