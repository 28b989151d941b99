/*
 * A customer record with contact details and four levels of region, each kept as an id and a text.
 * It can travel in a Bundle or Intent through Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a Parcel is read back in the order it was
 * written. A new field has to be added at the same place in both.
 */
package com.application.syntera.model

import android.os.Parcel
import android.os.Parcelable

data class Customer(
    var id: Int,
    var nama: String,
    var telepon: String?,
    var email: String?,
    var tanggal_lahir: String?,
    var alamat: String?,
    var kodepos: String?,
    var jenkel: String?,
    var ktp: String?,
    var provinsi_id: String?,
    var kabupaten_id: String?,
    var kecamatan_id: String?,
    var kelurahan_id: String?,
    var provinsi_text: String?,
    var kabupaten_text: String?,
    var kecamatan_text: String?,
    var kelurahan_text: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(nama)
        parcel.writeString(telepon)
        parcel.writeString(email)
        parcel.writeString(tanggal_lahir)
        parcel.writeString(alamat)
        parcel.writeString(kodepos)
        parcel.writeString(jenkel)
        parcel.writeString(ktp)
        parcel.writeString(provinsi_id)
        parcel.writeString(kabupaten_id)
        parcel.writeString(kecamatan_id)
        parcel.writeString(kelurahan_id)
        parcel.writeString(provinsi_text)
        parcel.writeString(kabupaten_text)
        parcel.writeString(kecamatan_text)
        parcel.writeString(kelurahan_text)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR because Android looks up a static CREATOR field to rebuild a Customer from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Customer> {
        override fun createFromParcel(parcel: Parcel): Customer = Customer(parcel)

        override fun newArray(size: Int): Array<Customer?> = arrayOfNulls(size)
    }
}
