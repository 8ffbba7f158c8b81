/*
 * Holds a game role's id, name, level, server id and extra text as an immutable Parcelable, built
 * only through the Builder from newBuilder() or rebuilt from a Parcel through CREATOR. The Parcel
 * constructor and writeToParcel must keep the same field order, and an extension flattens the
 * fields into a string map.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class RoleInfo private constructor(
    val roleId: String?,
    val roleName: String?,
    val roleLevel: Int,
    val serverId: String?,
    val extra: String?
) : Parcelable {

    /**
     * Mutable staging holder: unset fields stay null and roleLevel stays 0, and build() copies the
     * current values, so one builder can produce several instances.
     */
    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        internal var roleLevel: Int = 0
        internal var serverId: String? = null
        internal var extra: String? = null

        fun setRoleId(roleId: String?) = apply {
            this.roleId = roleId
        }

        fun setRoleName(roleName: String?) = apply {
            this.roleName = roleName
        }

        fun setRoleLevel(roleLevel: Int) = apply {
            this.roleLevel = roleLevel
        }

        fun setServerId(serverId: String?) = apply {
            this.serverId = serverId
        }

        fun setExtra(extra: String?) = apply {
            this.extra = extra
        }

        fun build(): RoleInfo {
            return RoleInfo(
                roleId = roleId,
                roleName = roleName,
                roleLevel = roleLevel,
                serverId = serverId,
                extra = extra
            )
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes (string, string, int, string, string);
     * reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        roleId = parcel.readString(),
        roleName = parcel.readString(),
        roleLevel = parcel.readInt(),
        serverId = parcel.readString(),
        extra = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeInt(roleLevel)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * 将 RoleInfo 转换为 Map<String, String>，用于查询参数
 */
fun RoleInfo.toQueryParameterMap(): Map<String, String> {
    // Nulls become empty strings and the level is always present, so a role built with no setters
    // gives roleLevel "0".
    return mapOf(
        "roleId" to (roleId ?: ""),
        "roleName" to (roleName ?: ""),
        "roleLevel" to roleLevel.toString(),
        "serverId" to (serverId ?: ""),
        "extra" to (extra ?: "")
    )
}
