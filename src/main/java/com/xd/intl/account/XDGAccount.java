/*
 * Provides a static facade over the account implementation, so callers need no instance. Every
 * method fetches AbsAccountLib.getInstance() again and delegates with the same arguments. The only
 * exception is openCustomerService, which normalises a null role before delegating. Because
 * nothing is cached here, whichever instance XDAccountCore's companion returns at call time
 * receives each call.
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

/**
 * @see XDAccountCore
 */
public class XDGAccount {

  /**
   * init is expected to run before the other calls, because it is the only method that hands the
   * implementation an Activity.
   */
  public static void init(Activity activity) {
    AbsAccountLib.getInstance().init(activity);
  }

  public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().login(config, callback);
  }

  public static void loginByType(LoginEntryType entryType, Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().loginByType(entryType, callback);
  }

  public static void logout() {
    AbsAccountLib.getInstance().logout();
  }

  public static void openUserCenter() {
    AbsAccountLib.getInstance().openUserCenter();
  }

  public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback userStatusCallback) {
    AbsAccountLib.getInstance().addUserStatusChangeCallback(userStatusCallback);
  }

  public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
    return AbsAccountLib.getInstance().getUserStatusChangeCallback();
  }

  public static void getUser(Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().getUser(callback);
  }

  public static void accountCancellation() {
    AbsAccountLib.getInstance().accountCancellation();
  }

  /**
   * The result callback is passed through unchanged; IscXDAccountService builds it from a Boolean
   * callback.
   */
  public static void bindByType(LoginEntryType entryType, XDGBindResultCallback callback) {
    AbsAccountLib.getInstance().bindByType(entryType, callback);
  }

  public static boolean isTokenActiveWithType(LoginEntryType entryType) {
    return AbsAccountLib.getInstance().isTokenActiveWithType(entryType);
  }

  public static void openUserDashboard(RoleInfo roleInfo) {
    AbsAccountLib.getInstance().openUserDashboard(roleInfo);
  }

  public static void openCustomerService(
      Activity activity,
      RoleInfo roleInfo,
      String productId,
      Map<String, Object> properties) {
    // A null roleInfo is replaced with an empty RoleInfo from the builder, so the implementation
    // never receives a null role. For example, openCustomerService(activity, null, "p1", props)
    // delegates with RoleInfo.newBuilder().build(). The activity, productId and properties
    // arguments are not checked here.
    AbsAccountLib.getInstance()
        .openCustomerService(
            activity, roleInfo == null ? RoleInfo.newBuilder().build() : roleInfo,
            productId, properties);
  }
}
