/*
 * Wraps a single outlet id as a Parcelable request, written and read back as one int.
 */
package com.application.syntera.api.model

import android.os.Parcel
import android.os.Parcelable

data class CustomerRequest(
    val outlet_id: Int
) : Parcelable {
    /**
     * A single readInt matches the single writeInt, so no ordering issue can arise here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(outlet_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CustomerRequest> {
        override fun createFromParcel(parcel: Parcel): CustomerRequest = CustomerRequest(parcel)

        override fun newArray(size: Int): Array<CustomerRequest?> = arrayOfNulls(size)
    }
}
