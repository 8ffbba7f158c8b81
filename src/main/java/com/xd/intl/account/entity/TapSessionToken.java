/*
 * The TDS session token the SDK server issues for the logged-in user.
 */
package com.xd.intl.account.entity;

public class TapSessionToken {
    public String sessionToken;
}
