/*
 * The page host (dialog or headless fragment) that receives the bridge's page commands.
 */
package com.xd.intl.web.bridge

import org.json.JSONObject

interface IWebViewController {
    fun providerJsBridgeData(functionName: String, data: JSONObject)
}
