/*
 * Describes one agreement checkbox option and parcels its two flags and two strings in a fixed
 * order.
 */
package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementOptionConfig(
    val required: Boolean,
    val title: String?,
    val name: String?,
    val needTip: Boolean
) : Parcelable {
    /**
     * Booleans are stored as single bytes, and any nonzero byte is read as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    // 当前是否被勾选
    var isSelected = false

    /**
     * isSelected is not written, so an unparceled copy always starts unselected. It is also
     * declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (required) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeByte(if (needTip) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AgreementOptionConfig> {
        override fun createFromParcel(parcel: Parcel): AgreementOptionConfig {
            return AgreementOptionConfig(parcel)
        }

        override fun newArray(size: Int): Array<AgreementOptionConfig?> {
            return arrayOfNulls(size)
        }
    }
}
