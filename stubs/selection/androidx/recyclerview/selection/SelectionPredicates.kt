/* Part of the small replacement of recyclerview-selection (see SelectionTracker.kt). */
package androidx.recyclerview.selection

object SelectionPredicates {
    fun <K> createSelectAnything(): SelectionTracker.SelectionPredicate<K> =
        object : SelectionTracker.SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean): Boolean = true
        }
}
