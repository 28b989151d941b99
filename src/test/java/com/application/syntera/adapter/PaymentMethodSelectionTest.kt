/*
 * Wires PaymentMethodAdapter to a SelectionTracker keyed by PaymentMethod objects and drives it
 * with synthetic taps. It checks that a plain tap toggles a row's selection and its activated
 * state, and that a tap below the last row changes nothing. An observer records every change, so
 * the test can check that each toggle, tapped or programmatic, yields one item event followed by
 * one selection event.
 */
package com.application.syntera.adapter

import android.app.Activity
import android.view.MotionEvent
import androidx.recyclerview.selection.*
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.idong.mypdam.ui.payment.*
import com.application.syntera.model.PaymentMethod
import com.application.syntera.utils.KeyValueData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodSelectionTest {
    @Test
    fun tapTogglesRowsAndObserversHearEachChange() {
        val all = KeyValueData.paymentMethod()
        val rv = RecyclerView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val adapter = PaymentMethodAdapter().apply { updateData(all) }
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        val tracker = SelectionTracker.Builder(
            "m", rv, MyItemKeyProvider(adapter), MyItemDetailsLookup(rv),
            StorageStrategy.createParcelableStorage(PaymentMethod::class.java)
        ).withSelectionPredicate(SelectionPredicates.createSelectAnything()).build()
        adapter.setTracker(tracker)
        val heard = mutableListOf<String>()
        tracker.addObserver(object : SelectionTracker.SelectionObserver<PaymentMethod>() {
            override fun onItemStateChanged(key: PaymentMethod, selected: Boolean) { heard += key.id + selected }
            override fun onSelectionChanged() { heard += "*" }
        })
        // Measures and lays out at 480x800 before reading a child, so rows exist and have current
        // positions.
        fun row(i: Int) = rv.run { measure(480, 800); layout(0, 0, 480, 800); getChildAt(i) }
        // Sends ACTION_DOWN (0) then ACTION_UP (1) at x=5 and the given y, which forms a single
        // tap.
        fun tap(y: Float) = (0..1).forEach { rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, y, 0)) }
        // Taps one pixel below a row's top so the touch lands inside that row; a plain tap is
        // expected to select, with no long press first.
        tap(row(1).top + 1f)
        tap(row(2).top + 1f)
        assertEquals(listOf(false, true, true), (0..2).map { row(it).isActivated })
        tap(row(1).top + 1f)
        // A tap 50 px below the last row hits no item, so the selection keeps only row 2's key.
        tap(row(2).bottom + 50f)
        assertEquals(listOf(all[2]), tracker.selection.toList())
        // Clearing all keys reports only the one that was selected ('3false'); deselecting a key
        // already cleared adds no events.
        tracker.setItemsSelected(all, false)
        tracker.deselect(all[2])
        assertEquals(false, row(2).isActivated)
        // Each toggle logs the item id plus its new state, then '*' for the selection change.
        assertEquals(listOf("2true", "*", "3true", "*", "2false", "*", "3false", "*"), heard)
    }
}
