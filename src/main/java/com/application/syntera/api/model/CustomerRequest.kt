package com.application.syntera.api.model

import android.os.Parcelable

data class CustomerRequest(
    val outlet_id: Int
) : Parcelable {
    /**
     * The parcel carries only outlet_id as one int, so reading and writing must stay in step.
     */
    constructor(parcel: android.os.Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeInt(outlet_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : android.os.Parcelable.Creator<CustomerRequest> {
        override fun createFromParcel(parcel: android.os.Parcel): CustomerRequest = CustomerRequest(parcel)

        override fun newArray(size: Int): Array<CustomerRequest?> = arrayOfNulls(size)
    }
}
