/*
 * Builds one star outline once and measures itself as five stars side by side. Each star is drawn
 * grey, then orange clipped to its share of starMark. Touches set starMark from the x coordinate,
 * optionally rounded up, and trigger a redraw.
 */
package com.zenbeza.pangu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five stars the user rates by touch. starMark is the rating, 0 until touched; with
 * setIntegerMark(true) it is rounded up to whole stars.
 */
class StarBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var starMark = 0f
        private set
    private var wholeStars = false
    private val starSize = 32 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()

    init {
        // A five-pointed star in a starSize square: outer and inner points alternate.
        for (i in 0 until 10) {
            // Even points are the tips, at half the size; odd points are the inner corners, at a
            // fifth of it. With starSize 64 px the radii are 32 and 12.8.
            val radius = if (i % 2 == 0) starSize / 2 else starSize / 5
            // Points step 36 degrees, starting at -90 degrees so the first tip points straight up.
            val angle = Math.PI / 5 * i - Math.PI / 2
            val x = (starSize / 2 + radius * Math.cos(angle)).toFloat()
            val y = (starSize / 2 + radius * Math.sin(angle)).toFloat()
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    fun setIntegerMark(integerMark: Boolean) {
        wholeStars = integerMark
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure specs are ignored. At density 2.0 the view is always 320 by 64 px.
        setMeasuredDimension((starSize * STARS).toInt(), starSize.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until STARS) {
            canvas.save()
            canvas.translate(i * starSize, 0f)
            paint.color = Color.LTGRAY
            canvas.drawPath(star, paint)
            // The marked part of this star, from none to whole.
            val filled = (starMark - i).coerceIn(0f, 1f)
            if (filled > 0) {
                canvas.clipRect(0f, 0f, starSize * filled, starSize)
                paint.color = Color.rgb(0xFF, 0xA5, 0x00)
                canvas.drawPath(star, paint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // A touch past the fifth star clamps to 5. With starSize 64, a touch at x = 150 gives
            // 2.34, or 3 when whole stars are on.
            val mark = (event.x / starSize).coerceIn(0f, STARS.toFloat())
            starMark = if (wholeStars) Math.ceil(mark.toDouble()).toFloat() else mark
            invalidate()
        }
        return true
    }

    companion object {
        private const val STARS = 5
    }
}
