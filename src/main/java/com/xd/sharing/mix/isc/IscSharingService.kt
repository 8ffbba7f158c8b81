/*
 * Publishes the sharing module's web functions through the ISC registry under the name XDSharing.
 * Each call to providerWebFunctions returns new share and app-installed-check function instances.
 */
package com.xd.sharing.mix.isc

import com.tds.common.isc.IscMethod
import com.tds.common.isc.IscService
import com.xd.intl.web.bridge.IWebFunction
import com.xd.sharing.mix.webkit.IsAppInstalledWebFunction
import com.xd.sharing.mix.webkit.ShareWebFunction

import kotlin.jvm.JvmStatic

@IscService("XDSharing")
object IscSharingService {

    @IscMethod("providerWebFunctions")
    @JvmStatic
    fun providerWebFunctions(): List<IWebFunction> {
        return listOf(
           ShareWebFunction(), IsAppInstalledWebFunction()
        )
    }

}
