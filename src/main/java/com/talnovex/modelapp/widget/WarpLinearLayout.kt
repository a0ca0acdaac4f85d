/*
 * Places children in rows from left to right, wrapping to a new row when the next child would pass
 * the available width, with fixed gaps between children and between rows. onMeasure and onLayout
 * walk the children with the same wrapping test, so the rows they build match. Both skip GONE
 * children and count margins, which is why the layout params are turned into MarginLayoutParams.
 */
package com.talnovex.modelapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.talnovex.modelapp.utils.DisplayManager

/**
 * 自动换行布局：children left to right, starting a new row when the next one does not fit.
 */
class WarpLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val horizontalSpace = DisplayManager.dip2px(8f)
    private val verticalSpace = DisplayManager.dip2px(8f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit, every child goes on one row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Nothing is passed as used width, so each child may take the full inner width minus
            // its margins, as if it were alone on its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val ch = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The rowWidth > 0 check puts a child wider than the row on a row of its own rather
            // than after an empty row. Example with maxWidth 100 and a gap of 8: two children of
            // 40 make a row of 88; a third would need 136, so it starts a new row.
            if (rowWidth > 0 && rowWidth + horizontalSpace + cw > maxWidth) {
                usedWidth = maxOf(usedWidth, rowWidth)
                usedHeight += rowHeight + verticalSpace
                rowWidth = cw
                rowHeight = ch
            } else {
                rowWidth += if (rowWidth > 0) horizontalSpace + cw else cw
                rowHeight = maxOf(rowHeight, ch)
            }
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both sizes stay 0.
        usedWidth = maxOf(usedWidth, rowWidth)
        usedHeight += rowHeight

        val w = resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val h = resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val ch = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // x already includes the gap after the previous child, so this is the same test as in
            // onMeasure.
            if (x > 0 && x + cw > maxWidth) {
                x = 0
                y += rowHeight + verticalSpace
                rowHeight = 0
            }
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += cw + horizontalSpace
            rowHeight = maxOf(rowHeight, ch)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * Params of any other type fail this check and are converted through generateLayoutParams(p),
     * so the casts in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }
}
