/*
 * A payment method with an id, a label and an icon Int that can be passed through a Parcel. Its
 * fields are written and read in the same order, id, text, icon, and the two sides must stay
 * matched.
 */
package com.application.syntera.model

import android.os.Parcel
import android.os.Parcelable

data class PaymentMethod(
    val id: String,
    val text: String,
    val icon: Int
) : Parcelable {
    /**
     * Both strings are non-null fields, so !! holds for any Parcel made by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeInt(icon)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod = PaymentMethod(parcel)

        override fun newArray(size: Int): Array<PaymentMethod?> = arrayOfNulls(size)
    }
}
