/*
 * Carries one agreement dialog's text and option list through a Parcel. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them: seven strings, then the
 * typed option list, then the two tips. The tip getters rerun the date-placeholder formatter on
 * every call, so their result follows the current date.
 */
package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementConfigV2Wrapper(
    val region: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val allOptionsText: String?,
    val options: List<AgreementOptionConfig>?,
    val checkTip: String?,
    val uncheckTip: String?
) : Parcelable {
    /**
     * Reading out of order would shift every later field. The options list is rebuilt through
     * AgreementOptionConfig's CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AgreementOptionConfig),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(prompt)
        parcel.writeString(agree)
        parcel.writeString(disagree)
        parcel.writeString(allOptionsText)
        // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as
        // null, so a null options survives the round trip.
        parcel.writeTypedList(options)
        parcel.writeString(checkTip)
        parcel.writeString(uncheckTip)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun formattedCheckTip(): String? = checkTip.formatAgreementTipTemplate()
    fun formattedUncheckTip(): String? = uncheckTip.formatAgreementTipTemplate()

    /**
     * Android finds this static CREATOR by name when it unparcels the class.
     */
    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(parcel: Parcel): AgreementConfigV2Wrapper {
            return AgreementConfigV2Wrapper(parcel)
        }

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> {
            return arrayOfNulls(size)
        }
    }
}
