/*
 * Declares the account operations the bridge can call by name. Each @BridgeMethod value is the
 * name the caller sends, and each @BridgeParam value is the argument key whose value fills that
 * parameter. Methods that take a BridgeCallback answer through it, later, with one JSON string.
 * The void methods without a callback give the caller no reply at all.
 */
package com.xd.intl.account.unitybridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.json.JSONObject;

@BridgeService("XDGLoginService")
public interface XDGLoginService extends IBridgeService {
    /**
     * 登陆
     */
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginType") String type, BridgeCallback callback);

    /**
     * 调用XDG登陆登陆
     */
    @BridgeMethod("login")
    void login(@BridgeParam("login") String loginConfig,BridgeCallback callback);

    /**
     * 用户状态发生变化时
     */
    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(BridgeCallback callback);

    /**
     * 显示用户中心
     */
    @BridgeMethod("openUserCenter")
    void showUserCenter();

    /**
     * 获取当前用户的登陆信息等
     */
    @BridgeMethod("getUser")
    void getUser(BridgeCallback callback);

    /**
     * 登出信号
     */
    @BridgeMethod("logout")
    void logout();

    /**
     * 同步TDS帐号
     */
    @BridgeMethod("loginSync")
    void syncTDSAccount(BridgeCallback callback);

    /**
     * 注销账号
     */
    @BridgeMethod("accountCancellation")
    void accountCancellation();

    /**
     * 绑定账号
     */
    @BridgeMethod("bindByType")
    void bindByType(@BridgeParam("bindByType") String type, BridgeCallback callback);

    /**
     * 打开客服
     */
    @BridgeMethod("openCustomerService")
    void openCustomerService(Activity activity, @BridgeParam("openCustomerService") JSONObject role, @BridgeParam("path") String path, @BridgeParam("params") String params);

    /**
     * 更新第三方登陆 token
     */
    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    void updateThirdPlatformTokenWithCallback(BridgeCallback callback);


    /**
     * facebook token
     */
    @BridgeMethod("getFacebookToken")
    void getFacebookToken(BridgeCallback callback);

    /**
     * 指定登陆类型的 token 是否有效
     */
    @BridgeMethod("isTokenActiveWithType")
    void isTokenActiveWithType(@BridgeParam("isTokenActiveWithType") String loginType, BridgeCallback callback);

}
