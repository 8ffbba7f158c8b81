/*
 * Exposes account operations as static methods registered under string names, with the service
 * named "XDAccount" and each method named by its IscMethod value. Most methods forward straight to
 * the XDGAccount facade, which in turn reaches AbsAccountLib's instance. A few read state directly
 * instead: the current user from GlobalUserStore, the login state from UserManager, and the status
 * callback from XDAccountCore. Login telemetry goes to LoginLogger.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.utils.UserManager;
import com.xd.intl.account.webkit.GetAccessTokenFunction;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.web.bridge.IWebFunction;

import java.util.Collections;
import java.util.List;

@IscService("XDAccount")
public class IscXDAccountService {
    @IscMethod("init")
    public static void init(Activity activity) {
        XDGAccount.init(activity);
    }

    @IscMethod("login")
    public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        XDGAccount.login(config, callback);
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType entryType, Callback<XDGUser> callback) {
        XDGAccount.loginByType(entryType, callback);
    }

    @IscMethod("bindByType")
    public static void bindByType(LoginEntryType entryType, Callback<Boolean> callback) {
        // The method reference adapts a generic Boolean callback into the XDGBindResultCallback
        // that XDGAccount expects. This compiles only because that callback type has a single
        // abstract method whose signature matches call.
        XDGAccount.bindByType(entryType, callback::call);
    }

    @IscMethod("logout")
    public static void logout() {
        XDGAccount.logout();
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        XDGAccount.openUserCenter();
    }

    @IscMethod("addUserStatusChangeCallback")
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        XDGAccount.addUserStatusChangeCallback(callback);
    }

    @IscMethod("getUserStatusChangeCallback")
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return XDGAccount.getUserStatusChangeCallback();
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDGUser> callback) {
        XDGAccount.getUser(callback);
    }

    @IscMethod("getCurrentUser")
    public static XDGUser getCurrentUser() {
        // Returns whatever user GlobalUserStore holds right now, synchronously, whereas getUser
        // delivers its result through a callback.
        return GlobalUserStore.INSTANCE.getCurrentXDUser();
    }

    @IscMethod("getLoginLoggerEventSessionId")
    public static String getLoginLoggerEventSessionId() {
        return LoginLogger.getInstance().getEventSessionId();
    }

    @IscMethod("getAccountWebFunctions")
    public static List<IWebFunction> getAccountWebFunctions() {
        // A new GetAccessTokenFunction is built on each call. It is wrapped in an immutable
        // single-element list.
        return Collections.singletonList(new GetAccessTokenFunction());
    }

    @IscMethod("isCallbackSet")
    public static boolean isCallbackSet() {
        // Reads the callback from XDAccountCore directly rather than through the facade's
        // getUserStatusChangeCallback.
        return XDAccountCore.Companion.getInstance().getUserStatusCallback() != null;
    }

    @IscMethod("isLogin")
    public static boolean isLogin() {
        return UserManager.Companion.getInstance().isLogin();
    }

    @IscMethod("onSupportUnreadMessageChanged")
    public static void onSupportUnreadMessageChanged(boolean hasUnreadMessage) {
        XDGUserStatusChangeCallback callback =
                XDAccountCore.Companion.getInstance().getUserStatusCallback();
        // Without a registered callback the notification is silently dropped.
        if (callback == null) {
            return;
        }
        // The boolean is mapped to a status code: true sends 5 and false sends 4, always with
        // empty extras.
        callback.userStatusChange(hasUnreadMessage ? 5 : 4, "");
    }

    @IscMethod("onUserStatusChanged")
    public static void onUserStatusChanged(int status, String extras) {
        XDGUserStatusChangeCallback callback =
                XDAccountCore.Companion.getInstance().getUserStatusCallback();
        if (callback == null) {
            return;
        }
        // Unlike the unread-message variant, the caller's status code and extras pass through
        // unchanged.
        callback.userStatusChange(status, extras);
    }

    @IscMethod("loginSuccessEvent")
    public static void loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess();
    }

    @IscMethod("loginFailEvent")
    public static void loginFailEvent(String error) {
        LoginLogger.getInstance().loginFailed(error);
    }
}
