/*
 * Carries an id and a delivery-note number and can be passed between Android components as a
 * Parcelable.
 */
package com.application.syntera.api.model

import android.os.Parcel
import android.os.Parcelable

data class CreateSuratJalanRequest(
    var id: Int = 0,
    var nomor_surat_jalan: String = ""
): Parcelable {
    /**
     * Mirrors writeToParcel, reading the int before the string; a null number in the parcel throws
     * on !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(nomor_surat_jalan)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CreateSuratJalanRequest> {
        override fun createFromParcel(parcel: Parcel): CreateSuratJalanRequest = CreateSuratJalanRequest(parcel)

        override fun newArray(size: Int): Array<CreateSuratJalanRequest?> = arrayOfNulls(size)
    }
}
