/*
 * The ways a user can sign in or bind an account, each under the name the game and the server use.
 */
package com.xd.intl.common.entities

enum class LoginEntryType(val typeName: String) {
    GUEST("Guest"),
    TAPTAP("TapTap"),
    GOOGLE("Google"),
    FACEBOOK("Facebook"),
    APPLE("Apple"),
    LINE("Line"),
    TWITTER("Twitter")
}
