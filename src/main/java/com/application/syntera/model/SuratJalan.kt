/*
 * A surat jalan with an id, a number and a date that can be passed through a Parcel. writeToParcel
 * and the Parcel constructor handle id, nomor_surat_jalan and tanggal in the same order, and the
 * two sides must stay matched.
 */
package com.application.syntera.model

import android.os.Parcel
import android.os.Parcelable

data class SuratJalan(
    var id: Int,
    var nomor_surat_jalan: String?,
    var tanggal: String?
) : Parcelable {
    /**
     * Both strings are read as nullable, matching the nullable fields that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(nomor_surat_jalan)
        parcel.writeString(tanggal)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SuratJalan> {
        override fun createFromParcel(parcel: Parcel): SuratJalan = SuratJalan(parcel)

        override fun newArray(size: Int): Array<SuratJalan?> = arrayOfNulls(size)
    }
}
