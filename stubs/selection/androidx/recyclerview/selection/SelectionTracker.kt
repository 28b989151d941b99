/*
 * A small working replacement of androidx.recyclerview:recyclerview-selection, which no registry
 * serves: only the members that the app's checkout uses. A tap on a row toggles its key's
 * selection; observers hear every change.
 */
package androidx.recyclerview.selection

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SelectionTracker<K> private constructor(
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val predicate: SelectionPredicate<K>
) {

    private val selected = LinkedHashSet<K>()
    private val observers = ArrayList<SelectionObserver<K>>()

    /** A copy of the selected keys in the order they were selected. */
    val selection: Set<K>
        get() = LinkedHashSet(selected)

    private fun install() {
        val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val key = detailsLookup.getItemDetails(e)?.getSelectionKey() ?: return false
                return setSelected(key, !isSelected(key))
            }
        })
        // Without a double-tap listener every tap counts, however quickly it follows the last.
        detector.setOnDoubleTapListener(null)
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }
        })
    }

    fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    fun isSelected(key: K?): Boolean = key != null && key in selected

    fun deselect(key: K): Boolean = setSelected(key, false)

    fun setItemsSelected(keys: Iterable<K>, selected: Boolean): Boolean {
        var changed = false
        keys.forEach { if (setItemState(it, selected)) changed = true }
        if (changed) observers.forEach { it.onSelectionChanged() }
        return changed
    }

    private fun setSelected(key: K, selected: Boolean): Boolean {
        val changed = setItemState(key, selected)
        if (changed) observers.forEach { it.onSelectionChanged() }
        return changed
    }

    /** Changes one key's state when it differs and the predicate allows it, and tells the rows and observers. */
    private fun setItemState(key: K, selected: Boolean): Boolean {
        if (isSelected(key) == selected || !predicate.canSetStateForKey(key, selected)) return false
        if (selected) this.selected.add(key) else this.selected.remove(key)
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position, SELECTION_CHANGED)
        observers.toList().forEach { it.onItemStateChanged(key, selected) }
        return true
    }

    companion object {
        /** A payload, so the row's holder is rebound in place rather than cross-faded with a new one. */
        private const val SELECTION_CHANGED = "Selection-Changed"
    }

    abstract class SelectionObserver<K> {
        open fun onItemStateChanged(key: K, selected: Boolean) {}
        open fun onSelectionChanged() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
    }

    /** selectionId and storage name the saved state in the library; this replacement keeps none. */
    class Builder<K>(
        selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        storage: StorageStrategy<K>
    ) {
        private var predicate: SelectionPredicate<K> = SelectionPredicates.createSelectAnything()

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> {
            this.predicate = predicate
            return this
        }

        fun build(): SelectionTracker<K> =
            SelectionTracker(recyclerView, keyProvider, detailsLookup, predicate).also { it.install() }
    }
}
