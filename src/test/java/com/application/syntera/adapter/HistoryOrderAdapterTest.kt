/*
 * Checks HistoryOrderAdapter inside a real RecyclerView under Robolectric. Two History records are
 * bound and their rows checked, a filter query narrows the list, and a tap on a filtered row must
 * reach the HistoryListener. Rows exist only after the RecyclerView has been measured and laid
 * out, so every row lookup runs layout again before reading a child.
 */
package com.application.syntera.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.listener.HistoryListener
import com.application.syntera.model.History
import com.application.syntera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryOrderAdapterTest {
    @Test
    fun bindsRowsFiltersAndReportsTaps() {
        // Collects each history the adapter passes to its listener, so the tap at the end can be
        // checked.
        val picked = mutableListOf<History>()
        val adapter = HistoryOrderAdapter(object : HistoryListener {
            override fun onSelectHistory(history: History) { picked += history }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        val paid = History(1, "TRX00001", "2024-01-15 10:00:00", 1, "Lunas", "toko makmur", "Jl. Dago", 42000, "Tunai")
        val void = History(2, "TRX00002", "2024-02-03 14:30:00", 2, "Void", "Warung Bu Sri", "Jl. Geger", 1500000, "Tempo")
        adapter.updateData(listOf(paid, void))
        fun row(index: Int): View {
            // Forces measure and layout at a fixed 1080x1920 size so the list creates and places
            // rows for its current data; without this pass the child views may not exist yet.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.getChildAt(index)
        }
        fun text(index: Int, id: Int) = row(index).findViewById<TextView>(id)

        // Amount 42000 is expected with dot grouping, a 'Rp. ' prefix and the payment type in
        // brackets; the initials 'TM' come from the first letters of 'toko makmur', upper-cased.
        assertEquals("Rp. 42.000 (Tunai)", text(0, R.id.tvAmount).text.toString())
        assertEquals("TM", text(0, R.id.tvInitialCustomer).text.toString())
        // The first record's status is expected in dark green and the Void record's in dark red.
        assertEquals(ContextCompat.getColor(activity, R.color.colorGreenDark), text(0, R.id.tvStatus).currentTextColor)
        assertEquals("Void", text(1, R.id.tvStatus).text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorRedDark), text(1, R.id.tvStatus).currentTextColor)

        // Filtering finishes asynchronously, so the test waits for one item; lower-case 'void'
        // still matches the 'Void' record, so the match ignores case.
        adapter.filter.filter("void")
        waitUntil { adapter.itemCount == 1 }
        assertEquals("TRX00002", text(0, R.id.tvTransactionRef).text.toString())
        // After filtering, position 0 holds the Void record, so the tap must report that record
        // and not the first record of the unfiltered list.
        row(0).performClick()
        assertEquals(listOf(void), picked)
    }
}
