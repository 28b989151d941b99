/*
 * Holds the customer details for a create request and round-trips them through an Android Parcel.
 * The Parcel constructor and writeToParcel must handle the same thirteen strings in the same
 * order, since a Parcel carries only positions, not field names. The CREATOR companion builds
 * instances from a Parcel through that constructor.
 */
package com.application.syntera.api.model

import android.os.Parcel
import android.os.Parcelable

data class CreateCustomerRequest(
    var nama: String,
    var telepon: String,
    var email: String?,
    var tanggal_lahir: String?,
    var alamat: String?,
    var kodepos: String?,
    var jenkel: String?,
    var ktp: String?,
    var provinsi_id: String,
    var kabupaten_id: String,
    var kecamatan_id: String,
    var kelurahan_id: String,
    var id: String = ""
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; the non-null fields use !!, so a null at any
     * of those positions throws a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
        // Written last, so the constructor's final read is the id; its default of "" is replaced
        // by whatever was parcelled.
        parcel.writeString(id)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel uses to
     * recreate this class.
     */
    companion object CREATOR : Parcelable.Creator<CreateCustomerRequest> {
        override fun createFromParcel(parcel: Parcel): CreateCustomerRequest = CreateCustomerRequest(parcel)

        override fun newArray(size: Int): Array<CreateCustomerRequest?> = arrayOfNulls(size)
    }

}
