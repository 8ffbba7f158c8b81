/*
 * Answers the getDeviceInfo bridge call with a map of common request header values plus locale,
 * SDK, app and region fields, and delivers it through the callback once.
 */
package com.xd.intl.web.function

import android.os.LocaleList
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

class DeviceInfoWebFunction : IWebFunction {
    override fun getName(): String {
        return "getDeviceInfo"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // Returns a Failed response and builds nothing when the SDK is not initialized.
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        // Starts from the common header arguments stamped with the calibrated server time, or from
        // an empty map when no arguments loader is set; the keys set below overwrite any entries
        // with the same names.
        val headArguments = CommonParameterManager.getInstance().getArgumentsLoader()?.convertToHeadMap(ServerTimeManager.getInstance().getCalibrationTime()) ?: mutableMapOf()
        headArguments["lang"] = getLangValue()
        headArguments["sdkLang"] = Res.getLang()
        headArguments["sdkVer"] = "6.34.0"
        headArguments["sdkVerCode"] = "6034000"
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        // appId, clientId and countryCode are added only when non-empty, and regionType is added
        // only as CN, so the page must allow these keys to be missing.
        xdConfig?.appId?.takeIf { it.isNotEmpty() }?.let {
            headArguments["appId"] = it
        }
        xdConfig?.clientId?.takeIf { it.isNotEmpty() }?.let {
            headArguments["clientId"] = it
        }
        val countryCode = EnvHelper.getTargetCountryOrRegion()
        if (!countryCode.isNullOrEmpty()){
            headArguments["countryCode"] = countryCode
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()){
            headArguments["regionType"] = "CN"
        }
        callbackFunction.callback(WebBridgeResponse.Success(headArguments))
    }

    private fun getLangValue(): String {
        // Uses the first default locale: language zh with country CN gives zh_CN, and an empty
        // country gives zh_.
        val language = LocaleList.getDefault()[0].language
        val country = LocaleList.getDefault()[0].country
        return "${language}_${country}"
    }
}
