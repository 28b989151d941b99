/*
 * Turns a left swipe into an open row with buttons behind it. onChildDraw narrows the swipe to the
 * buttons' width and paints the buttons that instantiateMyButton supplies, caching them per
 * position. onSwiped records which row is open. While a row is open, a touch listener feeds events
 * to a gesture detector, whose tap either reaches a button or closes the row.
 */
package com.application.syntera.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row left leaves it open with its buttons (buttonWidth pixels each) drawn behind it;
 * a tap on a button calls its listener with the row's position, a tap elsewhere closes the row.
 */
abstract class MySwipeHelper(
    context: Context,
    private val recyclerView: RecyclerView,
    private val buttonWidth: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * -1 means no row is open.
     */
    private var swipePosition = -1
    /**
     * Buttons per adapter position, built on the first draw and dropped when that row closes.
     */
    private val buttonBuffer = mutableMapOf<Int, MutableList<MyButton>>()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Buttons are tested in order until one claims the tap. A tap outside every button
            // closes the row.
            if (buttonBuffer[swipePosition]?.any { it.onClick(e.x, e.y) } != true) recoverSwipedItem()
            return true
        }
    })

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Returning false lets the RecyclerView handle every touch as usual.
                if (swipePosition >= 0) gestureDetector.onTouchEvent(e)
                return false
            }
        })
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateMyButton(viewHolder: RecyclerView.ViewHolder, buffer: MutableList<MyButton>)

    private fun recoverSwipedItem() {
        val pos = swipePosition
        swipePosition = -1
        buttonBuffer.remove(pos)
        // Rebinding the row draws it back in its closed place.
        if (pos >= 0) recyclerView.adapter?.notifyItemChanged(pos)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val pos = viewHolder.adapterPosition
        // Opening a different row closes the one that was open.
        if (swipePosition != pos) recoverSwipedItem()
        swipePosition = pos
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val pos = viewHolder.adapterPosition
        var translationX = dX
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val itemView = viewHolder.itemView
            val buttons = buttonBuffer.getOrPut(pos) {
                mutableListOf<MyButton>().also { instantiateMyButton(viewHolder, it) }
            }
            // Scales the swipe to the total button width. With 2 buttons of 200 px on a 1000 px
            // row, a full swipe of dX -1000 becomes -400.
            translationX = dX * buttons.size * buttonWidth / itemView.width
            // Each button gets an equal share of the revealed width.
            val width = -translationX / buttons.size
            var right = itemView.right.toFloat()
            buttons.forEach {
                // Buttons are placed from the right edge leftwards, so the first in the list sits
                // rightmost.
                it.onDraw(c, RectF(right - width, itemView.top.toFloat(), right, itemView.bottom.toFloat()), pos)
                right -= width
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }
}
