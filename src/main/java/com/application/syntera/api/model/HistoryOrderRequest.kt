/*
 * Carries a sales id and an optional date range for a history query, parcelled as one int followed
 * by two strings.
 */
package com.application.syntera.api.model

import android.os.Parcel
import android.os.Parcelable

data class HistoryOrderRequest(
    var salesId: Int,
    var startDate: String?,
    var endDate: String?
) : Parcelable {
    /**
     * The dates are nullable and passed without !!, so a null start or end date survives the
     * parcel round trip unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(salesId)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HistoryOrderRequest> {
        override fun createFromParcel(parcel: Parcel): HistoryOrderRequest = HistoryOrderRequest(parcel)

        override fun newArray(size: Int): Array<HistoryOrderRequest?> = arrayOfNulls(size)
    }
}
