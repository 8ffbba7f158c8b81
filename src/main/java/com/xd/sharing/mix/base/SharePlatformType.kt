/*
 * The platforms a share can go to: the number the game and the page name each by, and the
 * package of the platform's app.
 */
package com.xd.sharing.mix.base

enum class SharePlatformType(val type: Int, val packageName: String) {
    QQ(0, "com.tencent.mobileqq"),
    WeChat(1, "com.tencent.mm"),
    Weibo(2, "com.sina.weibo"),
    DouYin(3, "com.ss.android.ugc.aweme"),
    XHS(4, "com.xingin.xhs"),
    Facebook(5, "com.facebook.katana"),
    Twitter(6, "com.twitter.android"),
    Line(8, "jp.naver.line.android"),
    TapTap(9, "com.taptap"),
    TikTok(10, "com.zhiliaoapp.musically"),
    Instagram(11, "com.instagram.android"),
    KuaiShou(12, "com.smile.gifmaker")
}
