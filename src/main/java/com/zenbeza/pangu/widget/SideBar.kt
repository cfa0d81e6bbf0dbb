/*
 * Draws 28 labels spaced evenly down its height and maps a touch's vertical position to one of
 * them. The listener is told only when the touched label changes. chosen carries that state across
 * the events of a gesture and resets to -1 on any other action, so the next touch reports again.
 */
package com.zenbeza.pangu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical index of "定位", "热门" and A to Z; touching or sliding over it reports the letter
 * under the finger.
 */
class SideBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnTouchingLetterChangedListener {
        fun onLetterSelected(letter: String?)
    }

    private val letters = listOf("定位", "热门") + ('A'..'Z').map { it.toString() }
    private var listener: OnTouchingLetterChangedListener? = null
    private var chosen = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Each label gets height/28 pixels, and its baseline sits a quarter row above the bottom
        // of its row.
        val rowHeight = height / letters.size.toFloat()
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, rowHeight * (i + 1) - rowHeight / 4, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With height 560, a touch at y = 100 gives 100/560*28 = 5, which is "D". Clamping
                // keeps a slide above or below the view on the first or last label.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != chosen) {
                    chosen = index
                    listener?.onLetterSelected(letters[index])
                }
            }
            else -> chosen = -1
        }
        // Returning true keeps the move events of the gesture coming to this view.
        return true
    }
}
