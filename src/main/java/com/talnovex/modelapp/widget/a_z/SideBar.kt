/*
 * Draws a vertical column of index strings, each in an equal slice of the height, and maps the y
 * position of a touch to a slice. While a finger is down, entering a new slice highlights it,
 * reports its string to the listener and shows it in the optional TextView. Lifting or cancelling
 * clears the highlight and hides that TextView. choose holds the highlighted index, -1 for none,
 * and is reset whenever the list is replaced.
 */
package com.talnovex.modelapp.widget.a_z

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.talnovex.modelapp.utils.DisplayManager

/**
 * 字母索引条：touching a letter reports it and shows it in the given TextView.
 */
class SideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    private var letters: List<String> = ArrayList()
    private var choose = -1
    private var textDialog: TextView? = null
    private var listener: OnTouchingLetterChangedListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = DisplayManager.dip2px(12f).toFloat()
    }

    fun setIndexText(indexText: ArrayList<String>) {
        letters = ArrayList(indexText)
        choose = -1
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.listener = listener
    }

    fun setTextView(textView: TextView) {
        textDialog = textView
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val singleHeight = height.toFloat() / letters.size
        for (i in letters.indices) {
            paint.color = if (i == choose) Color.parseColor("#FF4F8A") else Color.parseColor("#666666")
            val x = width / 2f
            // Centres each string in its slice: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by half the text height.
            val y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letters[i], x, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        // Example: with height 260 and 26 strings, each slice is 10 px, and y = 35 gives index 3.
        // A touch below the view gives an index past the list, which the range check below
        // ignores.
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                textDialog?.visibility = View.INVISIBLE
                invalidate()
            }
            else -> {
                // Comparing with choose means the listener fires once for each slice entered, not
                // on every move event.
                if (index != choose && index >= 0 && index < letters.size) {
                    choose = index
                    listener?.onTouchingLetterChanged(letters[index])
                    textDialog?.let {
                        it.text = letters[index]
                        it.visibility = View.VISIBLE
                    }
                    invalidate()
                }
            }
        }
        // Returning true even for ignored positions keeps the rest of the gesture coming to this
        // view.
        return true
    }
}
