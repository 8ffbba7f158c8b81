/*
 * Declares the account operations that a concrete account implementation must supply:
 * initialisation, login, binding, logout, user lookup, token checks and the user-centre, dashboard
 * and customer-service screens. Its static getInstance is the single point where callers obtain
 * that implementation, so the facades call through this type instead of naming the implementation.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.Map;

abstract class AbsAccountLib {
    public abstract void init(Activity activity);

    public abstract void login(LoginEntriesConfig config, Callback<XDGUser> callback);

    public abstract void loginByType(LoginEntryType type, Callback<XDGUser> callback);

    public abstract void logout();

    public abstract void openUserCenter();

    public abstract void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback);

    public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();

    public abstract void getUser(Callback<XDGUser> callback);

    public abstract void accountCancellation();

    public abstract void bindByType(LoginEntryType type, XDGBindResultCallback callback);

    public abstract boolean isTokenActiveWithType(LoginEntryType type);

    public abstract void openUserDashboard(RoleInfo roleInfo);

    public abstract void openCustomerService(
        Activity activity,
        RoleInfo roleInfo,
        String productId,
        Map<String, Object> properties);

    /**
     * Resolves the implementation through XDAccountCore's companion on every call. Callers never
     * construct an implementation themselves.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.Companion.getInstance();
    }
}
