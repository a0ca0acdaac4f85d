/*
 * Cycles through its child views every three seconds, each new view sliding up from below while
 * the old one slides out above. Both animations are built once in init and reused on every flip.
 * setViews replaces all the children and starts flipping again only when there is more than one.
 */
package com.talnovex.modelapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

/**
 * 上下滚动的公告：each view slides up in turn.
 */
class UPMarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    private val interval = 3000
    private val animDuration = 500L

    init {
        flipInterval = interval
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    /**
     * The Y values are fractions of the view's own height: from 1 to 0 enters from one full height
     * below.
     */
    private fun slide(fromY: Float, toY: Float): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = animDuration }
    }

    /**
     * Shows the views in turn; one view alone stays still.
     */
    fun setViews(views: List<View>) {
        stopFlipping()
        removeAllViews()
        for (view in views) {
            addView(view)
        }
        if (views.size > 1) {
            startFlipping()
        }
    }
}
