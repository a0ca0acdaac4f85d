/*
 * Draws five star shapes in a row, each first in the grey paint and then filled with the fill
 * paint up to the current mark, and lets a touch set the mark. The mark is a float from 0 to 5
 * held in starMark. setMark is the one path that changes it: it clamps the value, optionally
 * rounds it up, redraws and notifies the listener. Both setStarMark and touch handling go through
 * it. Star size follows the content height, and onMeasure, onDraw and onTouchEvent all use the
 * same star size and starDistance gap.
 */
package com.talnovex.modelapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.talnovex.modelapp.utils.DisplayManager
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * 评分星星：five stars drawn as shapes, the marked part filled and the rest grey.
 */
class StarBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnStarChangeListener {
        fun onStarChange(mark: Float)
    }

    private val starCount = 5
    private val starDistance = DisplayManager.dip2px(4f)
    private val defaultStarSize = DisplayManager.dip2px(18f)
    private var starMark = 0f
    /**
     * When set, any part mark is rounded up to the next whole star.
     */
    private var integerMark = false
    private var canClick = true
    private var onStarChangeListener: OnStarChangeListener? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FFB400")
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#DDDDDD")
    }
    private val starPath = Path()

    fun setIntegerMark(integerMark: Boolean) {
        this.integerMark = integerMark
    }

    fun setOnStarChangeListener(listener: OnStarChangeListener) {
        onStarChangeListener = listener
    }

    /**
     * Whether a touch changes the mark.
     */
    fun clickable(clickable: Boolean) {
        canClick = clickable
    }

    fun setStarMark(mark: Int) {
        setMark(mark.toFloat())
    }

    private fun setMark(mark: Float) {
        // Example: -1 becomes 0 and 7 becomes 5; with integerMark on, a touch giving 2.3 is stored
        // as 3. The listener is called on every call, including each ACTION_MOVE, even when the
        // mark did not change.
        var m = mark.coerceIn(0f, starCount.toFloat())
        if (integerMark) {
            m = ceil(m)
        }
        starMark = m
        invalidate()
        onStarChangeListener?.onStarChange(starMark)
    }

    private fun starSize(): Int {
        val h = height - paddingTop - paddingBottom
        // Before the first layout the height is 0, so the default size is used.
        return if (h > 0) h else defaultStarSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an exact height sets the star size; otherwise the stars use the default size and
        // the view asks for matching room.
        val size = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        } else {
            defaultStarSize
        }
        // Example: with a star size of 18 and a gap of 4, the width is the padding plus 5 * 18 + 4
        // * 4 = 106.
        val w = paddingLeft + paddingRight + size * starCount + starDistance * (starCount - 1)
        val h = paddingTop + paddingBottom + size
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = starSize().toFloat()
        for (i in 0 until starCount) {
            val left = paddingLeft + i * (size + starDistance)
            buildStar(left, paddingTop.toFloat(), size)
            canvas.drawPath(starPath, emptyPaint)
            // Example: a mark of 3.4 gives fill 1 for stars 0 to 2, 0.4 for star 3 and 0 for star
            // 4, which stays grey only.
            val fill = (starMark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                // A part mark fills the star from its left edge.
                canvas.save()
                canvas.clipRect(left, paddingTop.toFloat(), left + size * fill, paddingTop + size)
                canvas.drawPath(starPath, fillPaint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(left: Float, top: Float, size: Float) {
        val cx = left + size / 2
        val cy = top + size / 2
        val outer = size / 2
        // Ten points alternate between the outer radius and an inner radius of 0.4 of it, 36
        // degrees apart, starting straight up at -90 degrees, which makes five tips.
        val inner = outer * 0.4f
        starPath.reset()
        for (p in 0 until 10) {
            val r = if (p % 2 == 0) outer else inner
            val angle = Math.toRadians((-90 + p * 36).toDouble())
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (p == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canClick) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val size = starSize()
                val x = event.x - paddingLeft
                // Each star plus its gap counts as one mark; a touch inside a star counts its part.
                val step = (size + starDistance).toFloat()
                // Example with size 18 and gap 4, so step 22: x = 50 gives index 2 and inStar (50
                // - 44) / 18 ≈ 0.33, a mark of about 2.33. A touch in a gap clamps inStar to 1. A
                // touch past the last star gives more than 5, which setMark clamps.
                val index = (x / step).toInt()
                val inStar = ((x - index * step) / size).coerceIn(0f, 1f)
                setMark(index + inStar)
                // Calling performClick on release lets click listeners and accessibility see the
                // touch as a click.
                if (event.action == MotionEvent.ACTION_UP) {
                    performClick()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
