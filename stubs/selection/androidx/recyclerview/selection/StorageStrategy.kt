/* Part of the small replacement of recyclerview-selection (see SelectionTracker.kt). */
package androidx.recyclerview.selection

import android.os.Parcelable

/** The library saves the selection by this strategy; this replacement keeps no saved state. */
class StorageStrategy<K> private constructor() {
    companion object {
        fun <K : Parcelable> createParcelableStorage(type: Class<K>): StorageStrategy<K> = StorageStrategy()
    }
}
