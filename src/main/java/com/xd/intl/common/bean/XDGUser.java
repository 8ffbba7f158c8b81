/*
 * The signed-in user as the SDK server hands it out: id, name, the login type used, the account
 * types bound to it and the access token that authorises its requests.
 */
package com.xd.intl.common.bean;

import java.util.List;

public class XDGUser {
    private String userId;
    private String name;
    private String loginType;
    private List<String> boundAccounts;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public String getToken() {
        return token;
    }
}
