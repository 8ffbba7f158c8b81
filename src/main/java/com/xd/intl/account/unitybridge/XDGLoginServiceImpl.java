/*
 * Implements the bridge account service by forwarding each call to XDGAccount, XDLoginTokenManager
 * or TDSGlobalAccountComponent. It turns their results into JSON strings sent back through the
 * BridgeCallback. Login type strings from the bridge go through LoginEntriesHelper before use.
 * Replies are either a user payload built by BridgeUtil, a success flag, a token value, or an
 * "error" object holding a code and errorMsg. The class keeps no fields besides its log tag, so no
 * call depends on an earlier call to this class.
 */
package com.xd.intl.account.unitybridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.bridge.BridgeUtil;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XDGLoginServiceImpl implements XDGLoginService {

    /**
     * The tag is the interface's simple name, "XDGLoginService", not this class's.
     */
    private static final String TAG = XDGLoginService.class.getSimpleName();


    /**
     * 调用XDG登陆登陆
     */
    @Override
    public void login(String loginConfig, BridgeCallback callback) {
        Log.i(TAG,"login");

        // The raw config string is only logged when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginConfigName = " + loginConfig);
        }

        // A null or empty config returns without calling XDGAccount.login or the callback. A
        // config such as "A, B" splits into "A" and " B", and each name is trimmed before lookup.
        if (!TextUtils.isEmpty(loginConfig)){
            String[] names = loginConfig.split(",");
            // A config of only commas, such as ",", splits to an empty array, so again nothing is
            // called.
            if (names.length > 0){
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                for (String name : names) {
                    LoginEntryType loginEntryType  = null;
                    // A name whose lookup throws is logged, and one that maps to null is skipped.
                    // Either way the remaining names still count, and if none survive, login runs
                    // with an empty builder.
                    try {
                        loginEntryType = LoginEntriesHelper.getLoginEntryTypeByName(name.trim());
                    } catch (Exception e) {
                        XDLogger.w("login name: " + name + " can't parse to LoginEntryType");
                    }
                    if (loginEntryType != null) {
                        builder.addLoginEntry(loginEntryType);
                    }
                }

                XDGAccount.login(builder.build(),new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                        // BridgeUtil packs the user and the error into one JSON string, so success
                        // and failure reach the caller through the same reply.
                        callback.onResult(BridgeUtil.constructorUserForBridge(xdgUser, xdgError));
                    }
                });

            }
        }

    }

    @Override
    public void loginByType(String type, BridgeCallback callback) {
        // An empty type makes no call and sends no reply. The string is converted by
        // LoginEntriesHelper.getLoginTypeForLogin before login.
        if (!TextUtils.isEmpty(type)){
            XDGAccount.loginByType(LoginEntriesHelper.getLoginTypeForLogin(type), new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                    callback.onResult(BridgeUtil.constructorUserForBridge(xdgUser, xdgError));
                }
            });
        }
    }

    /**
     * 用户状态发生变化时
     */
    @Override
    public void addUserStatusChangeCallback(BridgeCallback callback) {
        Log.i(TAG,"addUserStatusChangeCallback");

        // The listener can fire many times. Each status change sends {"code": statusCode,
        // "message": message} through the same BridgeCallback.
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int statusCode, String message) {
                Map<String,Object>  map = new HashMap<>();
                map.put("code",statusCode);
                map.put("message",message);
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    /**
     * 获取当前用户的登陆信息等
     */
    @Override
    public void getUser(BridgeCallback callback) {
        Log.i(TAG,"getUser");
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                // The reply has the same user-or-error JSON shape as login and loginByType.
                callback.onResult(BridgeUtil.constructorUserForBridge(xdgUser, xdgError));
            }
        });
    }

    /**
     * 显示用户中心
     */
    @Override
    public void showUserCenter() {
        Log.i(TAG,"showUserCenter");
        XDGAccount.openUserCenter();
    }

    /**
     * 登出信号
     */
    @Override
    public void logout() {
        Log.i(TAG,"logout");
        XDGAccount.logout();
    }

    /**
     * 同步TDS帐号
     */
    @Override
    public void syncTDSAccount(final BridgeCallback callback) {
        // The session-token request runs on an IO thread, and its result is observed on the
        // Android main thread, where the BridgeCallback is invoked.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onSuccess(TapSessionToken result) {
                        // A null result or an empty sessionToken counts as failure. It is reported
                        // as {"error": {"success": false, "code": -1, "errorMsg": ...}}, the same
                        // shape onFailure sends.
                        if (result == null || TextUtils.isEmpty(result.sessionToken)) {
                            Map<String,Object>  map = new HashMap<>(3);
                            map.put("success",false);
                            map.put("code",-1);
                            map.put("errorMsg","fetch tap session token result is empty" + ": obj=" + (result == null ? "null" : ", v=" + result.sessionToken));
                            Map<String,Object> reply = new HashMap<>(1);
                            reply.put("error",map);
                            callback.onResult(BridgeJsonHelper.object2JsonString(reply));
                        }else {
                            // A successful reply carries only {"sessionToken": token}, with no
                            // success flag.
                            Map<String,String> map = new HashMap<>(1);
                            map.put("sessionToken",result.sessionToken);
                            callback.onResult(BridgeJsonHelper.object2JsonString(map));
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        // The code sent is always -1. Neither the code argument nor the XDGError
                        // code is passed on, only the error's message and detail text.
                        Map<String,Object> map = new HashMap<>(3);
                        map.put("success",false);
                        map.put("code",-1);
                        map.put("errorMsg","fetch tap session token result error: " + error.getMessage() + ", detail: " + error.getDetailDebugMsg());
                        Map<String,Object> reply = new HashMap<>(1);
                        reply.put("error",map);
                        callback.onResult(BridgeJsonHelper.object2JsonString(reply));
                    }
                }));
    }

    /**
     * 注销账号
     */
    @Override
    public void accountCancellation() {
        // Like logout and showUserCenter, this has no callback, so the bridge caller gets no
        // reply.
        XDGAccount.accountCancellation();
    }

    /**
     * 绑定账号
     */
    @Override
    public void bindByType(String type, BridgeCallback callback) {
        // An empty type sends no reply. Otherwise the type goes through the same conversion as
        // loginByType.
        if (!TextUtils.isEmpty(type)){
            XDGAccount.bindByType(LoginEntriesHelper.getLoginTypeForLogin(type), new XDGBindResultCallback() {
                @Override
                public void onBindResult(boolean isSuccess, XDGError error) {

                    // The reply always has "success". An "error" object with the XDGError code and
                    // detail message is added only on failure with a non-null error, so a failure
                    // without an error is just {"success": false}.
                    Map<String,Object>  map = new HashMap<>();
                    map.put("success",isSuccess);
                    if (!isSuccess && error != null) {
                        Map<String,Object>  errorMap = new HashMap<>(2);
                        errorMap.put("code",error.getCode());
                        errorMap.put("errorMsg",error.getDetailDebugMsg());
                        map.put("error",errorMap);
                    }
                    callback.onResult(BridgeJsonHelper.object2JsonString(map));
                }
            });
        }
    }

    /**
     * 打开客服
     */
    @Override
    public void openCustomerService(Activity activity, JSONObject roleJson, String path, String params) {
        // Without an Activity nothing is opened and the call only logs.
        if (activity == null) {
            XDLogger.e("openCustomerService failed: activity is null");
            return;
        }
        // A bad role field becomes a default and unparsable params become null, so neither stops
        // the customer service from opening.
        RoleInfo roleInfo = parseRoleInfo(roleJson);
        XDGAccount.openCustomerService(activity, roleInfo, path, parseParams(params));
    }

    private RoleInfo parseRoleInfo(JSONObject jsonRoleInfo) {
        return RoleInfoBridgeParser.parse(jsonRoleInfo);
    }

    private Map<String, Object> parseParams(String params) {
        // An empty string, or any exception from Gson while parsing the JSON object text, gives
        // null, which is passed on as no params.
        if (TextUtils.isEmpty(params)) {
            return null;
        }

        try {
            return GsonUtils.getGson().fromJson(params, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            XDLogger.w("parse customer service params failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 更新第三方登陆 token
     */
    @Override
    public void updateThirdPlatformTokenWithCallback(BridgeCallback callback) {
        XDLoginTokenManager.updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean isSuccess, XDGError xdgError) {
                // The reply has the same shape as bindByType: "success", plus an "error" object
                // only on failure with a non-null error.
                Map<String,Object>  map = new HashMap<>();
                map.put("success",isSuccess);
                if (!isSuccess && xdgError != null) {
                    Map<String,Object>  errorMap = new HashMap<>(2);
                    errorMap.put("code",xdgError.getCode());
                    errorMap.put("errorMsg",xdgError.getDetailDebugMsg());
                    map.put("error",errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    /**
     * facebook token
     */
    @Override
    public void getFacebookToken(BridgeCallback callback) {
        Map<String, String> facebookTokenValueMap = XDLoginTokenManager.getFBTokenValueMap();
        // A non-null token map is sent as-is as a JSON object. A null map yields {"error": {...}}
        // whose code is the string "-1", not a number as in the other error replies.
        if (facebookTokenValueMap != null){
            callback.onResult(BridgeJsonHelper.object2JsonString(facebookTokenValueMap));
        }else {
            Map<String,Object> map = new HashMap<>(2);
            map.put("code","-1");
            map.put("errorMsg","error get facebook token.");
            callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("error", map)));
        }

    }

    /**
     * 指定登陆类型的 token 是否有效
     */
    @Override
    public void isTokenActiveWithType(String loginType, BridgeCallback callback) {
        // The check runs synchronously and replies {"success": true} or {"success": false}. An
        // empty type gives no reply.
        if (!TextUtils.isEmpty(loginType)){
            boolean tokenActiveWithType = XDLoginTokenManager.isTokenActiveWithType(LoginEntriesHelper.getLoginTypeForLogin(loginType));
            callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("success", tokenActiveWithType)));
        }
    }


}
