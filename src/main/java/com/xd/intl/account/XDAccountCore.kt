/*
 * The account implementation behind AbsAccountLib. A login signs in on the chosen platform (the
 * guest type uses the device id instead) and exchanges the platform token with the SDK server for
 * the user, whom GlobalUserStore then holds; a server asking for a captcha gets one through
 * CaptchaDialogFragment and the login is retried with it. With several entries the user picks one
 * first. Binding, the user centre, the dashboard and cancellation pages and customer service work
 * on that user. buildCustomerServiceUserParamsJson merges role fields and caller params into one
 * JSON string; a non-null role always adds role_level, so null returns only when role is null and
 * params are null or empty.
 */
package com.xd.intl.account

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.utils.XDLoginTokenManager
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.HostManager.apiUrl
import com.xd.intl.common.net.XDHttpClient
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import com.xd.sdk.support.ui.XDSupportDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import platformsignin.PlatformSignIn

@Suppress("EXPOSED_SUPER_CLASS")
class XDAccountCore private constructor() : AbsAccountLib() {

    companion object {
        /** Status code sent to the status callback when the user logs out. */
        const val STATUS_LOGOUT = 1

        /** Error code of a login answer that asks for a captcha first. */
        const val CODE_CAPTCHA_REQUIRED = 40021

        private val instance = XDAccountCore()

        @JvmStatic
        fun getInstance() = instance
    }

    private var activityRef: WeakReference<Activity>? = null

    var userStatusCallback: XDGUserStatusChangeCallback? = null
        private set

    private val activity: Activity? get() = activityRef?.get()

    override fun init(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun login(config: LoginEntriesConfig, callback: Callback<XDGUser>) {
        val entries = config.entries
        val activity = activity
        when {
            entries.isEmpty() -> callback.onCallback(null, XDGError(-1, "no login entry"))
            entries.size == 1 || activity == null -> loginByType(entries[0], callback)
            else -> AlertDialog.Builder(activity)
                .setTitle(Res.getStringValue(activity, "xd_acc_login_choice_title"))
                .setItems(entries.map { it.typeName }.toTypedArray()) { _, which ->
                    loginByType(entries[which], callback)
                }
                .setOnCancelListener { callback.onCallback(null, XDGError(-1, "login cancelled")) }
                .show()
        }
    }

    override fun loginByType(type: LoginEntryType?, callback: Callback<XDGUser>) {
        if (type == null) {
            callback.onCallback(null, XDGError(-1, "unknown login type"))
        } else if (type == LoginEntryType.GUEST) {
            exchange(type, CurrentSessionDataManager.getInstance().guestUniqueID, null, callback)
        } else {
            platformSignIn(type) { token, error ->
                if (token == null) callback.onCallback(null, error) else exchange(type, token, null, callback)
            }
        }
    }

    /** Signs in on the type's platform and keeps its token; hands on the token or the error. */
    internal fun platformSignIn(type: LoginEntryType, result: (String?, XDGError?) -> Unit) {
        val activity = activity ?: return result(null, XDGError(-1, "account not initialized"))
        PlatformSignIn.signIn(activity, type.typeName, object : PlatformSignIn.Listener {
            override fun onSuccess(accountId: String, token: String, expiresAt: Long) {
                XDLoginTokenManager.saveToken(type, accountId, token, expiresAt)
                result(token, null)
            }

            override fun onCancel() = result(null, XDGError(-1, "${type.typeName} sign-in cancelled"))
        })
    }

    private fun exchange(type: LoginEntryType, token: String, captcha: String?, callback: Callback<XDGUser>) {
        val body = mapOf("type" to type.typeName, "token" to token, "captcha" to captcha)
        XDHttpClient.post<XDGUser>(apiUrl("/api/account/v1/login"), body, XDGUser::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                GlobalUserStore.currentXDUser = user
                callback.onCallback(user, null)
            }, { e ->
                val error = e as? XDGError ?: XDGError(-1, e.message)
                val activity = activity
                if (error.code == CODE_CAPTCHA_REQUIRED && activity != null) {
                    CaptchaDialogFragment.newInstance("login", object : CaptchaDialogFragment.ICaptchaResultListener {
                        override fun onCaptchaResult(captcha: Any) {
                            val value = (captcha as Result<*>).getOrNull() as? String
                            if (value == null) callback.onCallback(null, XDGError(-1, "captcha cancelled"))
                            else exchange(type, token, value, callback)
                        }
                    }).show(activity.fragmentManager, CaptchaDialogFragment.TAG)
                } else {
                    callback.onCallback(null, error)
                }
            })
    }

    override fun logout() {
        GlobalUserStore.currentXDUser = null
        XDLoginTokenManager.clear()
        userStatusCallback?.userStatusChange(STATUS_LOGOUT, "logout")
    }

    override fun openUserCenter() {
        val activity = activity ?: return
        val user = GlobalUserStore.currentXDUser ?: return XDLogger.w("openUserCenter: not logged in")
        AlertDialog.Builder(activity)
            .setTitle(Res.getStringValue(activity, "xd_acc_user_center_title"))
            .setMessage(Res.getStringValue(activity, "xd_acc_user_center_info")
                .format(user.userId, user.loginType, user.boundAccounts?.joinToString(", ") ?: ""))
            .setPositiveButton(Res.getStringValue(activity, "xd_acc_logout")) { _, _ -> logout() }
            .show()
    }

    override fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback?) {
        userStatusCallback = callback
    }

    override fun getUserStatusChangeCallback(): XDGUserStatusChangeCallback? = userStatusCallback

    override fun getUser(callback: Callback<XDGUser>) {
        val user = GlobalUserStore.currentXDUser
        callback.onCallback(user, if (user == null) XDGError(-1, "not logged in") else null)
    }

    /** Opens the cancellation page; when the page closes reporting the account cancelled, logs out. */
    override fun accountCancellation() {
        val activity = activity ?: return
        val user = GlobalUserStore.currentXDUser ?: return XDLogger.w("accountCancellation: not logged in")
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity)
            .url(apiUrl("/account/cancellation") + "?accessToken=" + user.token).build()) { code, data ->
            if (code == 0 && data?.get("cancelled") == true) logout()
        }
    }

    override fun bindByType(type: LoginEntryType?, callback: XDGBindResultCallback) {
        val user = GlobalUserStore.currentXDUser
        if (user == null || type == null || type == LoginEntryType.GUEST) {
            callback.onBindResult(false, XDGError(-1, if (user == null) "not logged in" else "type can't be bound"))
            return
        }
        platformSignIn(type) { token, error ->
            if (token == null) return@platformSignIn callback.onBindResult(false, error)
            val body = mapOf("accessToken" to user.token, "type" to type.typeName, "token" to token)
            XDHttpClient.post<XDGUser>(apiUrl("/api/account/v1/bind"), body, XDGUser::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bound ->
                    GlobalUserStore.currentXDUser = bound
                    callback.onBindResult(true, null)
                }, { e -> callback.onBindResult(false, e as? XDGError ?: XDGError(-1, e.message)) })
        }
    }

    override fun isTokenActiveWithType(type: LoginEntryType?): Boolean =
        XDLoginTokenManager.isTokenActiveWithType(type)

    override fun openUserDashboard(roleInfo: RoleInfo) {
        val activity = activity ?: return
        val uri = Uri.parse(apiUrl("/account/dashboard")).buildUpon()
        GlobalUserStore.currentXDUser?.let { uri.appendQueryParameter("accessToken", it.token) }
        roleInfo.toQueryParameterMap().forEach { (k, v) -> uri.appendQueryParameter(k, v) }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(uri.build().toString()).build())
    }

    override fun openCustomerService(activity: Activity, roleInfo: RoleInfo, productId: String?,
                                     properties: Map<String, Any>?) {
        XDSupportDialogFragment.newInstance(UserManager.getInstance().isLogin(), productId,
            buildCustomerServiceUserParamsJson(roleInfo, properties))
            .show(activity.fragmentManager, XDSupportDialogFragment.TAG)
    }
}

fun buildCustomerServiceUserParamsJson(roleInfo: RoleInfo?, params: Map<String, Any>?): String? {
    val merged = linkedMapOf<String, Any>()
    roleInfo?.roleId?.let { merged["role_id"] = it }
    roleInfo?.roleName?.let { merged["role_name"] = it }
    roleInfo?.roleLevel?.let { merged["role_level"] = it }
    roleInfo?.serverId?.let { merged["server_id"] = it }

    // Added after the role keys, so a params entry such as role_id replaces the role's value.
    params?.let { merged.putAll(it) }

    return if (merged.isEmpty()) {
        null
    } else {
        GsonUtils.obj2Json(merged)
    }
}
