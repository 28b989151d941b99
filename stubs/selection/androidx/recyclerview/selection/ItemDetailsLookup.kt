/* Part of the small replacement of recyclerview-selection (see SelectionTracker.kt). */
package androidx.recyclerview.selection

import android.view.MotionEvent

/** Tells the tracker which row, and so which key, lies under a touch. */
abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }
}
