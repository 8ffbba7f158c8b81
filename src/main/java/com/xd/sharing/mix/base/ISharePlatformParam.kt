/*
 * What one share sends: the platform it goes to; parcelable so that ShareActivity gets it.
 */
package com.xd.sharing.mix.base

import android.os.Parcelable

interface ISharePlatformParam : Parcelable {
    val platform: SharePlatformType
}
