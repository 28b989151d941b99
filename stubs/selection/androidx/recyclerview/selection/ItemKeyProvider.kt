/* Part of the small replacement of recyclerview-selection (see SelectionTracker.kt). */
package androidx.recyclerview.selection

/** Maps adapter positions to selection keys and back. */
abstract class ItemKeyProvider<K>(scope: Int) {
    abstract fun getKey(position: Int): K?
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
    }
}
