/*
 * Customer support's device-wide state: the anonymous id that asks for support without a login,
 * the device's guest id.
 */
package com.xd.sdk.support

import com.xd.intl.common.utils.CurrentSessionDataManager

class XDSupportManager private constructor() {

    val anonymousId: String
        get() = CurrentSessionDataManager.getInstance().guestUniqueID

    companion object {
        private val instance = XDSupportManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
