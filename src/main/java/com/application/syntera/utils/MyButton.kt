/*
 * Draws one coloured, labelled rectangle and remembers where it was drawn and for which row. A
 * later tap is tested against that area, so onDraw must run before onClick can succeed.
 */
package com.application.syntera.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * A button drawn behind a swiped row by MySwipeHelper. textSize is in pixels.
 */
class MyButton(
    context: Context,
    private val text: String,
    private val textSize: Int,
    imageResId: Int,
    private val color: Int,
    private val listener: MyButtonListener
) {
    private var pos = -1
    private var clickRegion: RectF? = null

    fun onClick(x: Float, y: Float): Boolean {
        // Before the first draw there is no region, so every tap misses.
        if (clickRegion?.contains(x, y) != true) return false
        listener.onClick(pos)
        return true
    }

    fun onDraw(canvas: Canvas, rect: RectF, pos: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        canvas.drawRect(rect, paint)
        paint.color = Color.WHITE
        paint.textSize = textSize.toFloat()
        paint.textAlign = Paint.Align.CENTER
        // Moving the baseline by half of descent plus ascent centres the text vertically in the
        // rectangle.
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
        clickRegion = rect
        this.pos = pos
    }
}
