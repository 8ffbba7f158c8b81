/*
 * Turns a loosely typed JSON share request into a platform-specific parameter object. The shared
 * fields are read once up front: empty strings become null and Base64 fields are decoded to bytes.
 * The receiver enum then picks which builder gets them. Each branch passes only the fields its
 * builder accepts, and a few branches read extra platform-only keys straight from the JSON. The
 * when has no else branch, so every SharePlatformType value must be matched here for the code to
 * compile.
 */
package com.xd.sharing.mix.base

import android.util.Base64

import com.xd.sharing.mix.impl.douyin.DouYinShareParam
import com.xd.sharing.mix.impl.facebook.FacebookShareParam
import com.xd.sharing.mix.impl.ins.InstagramShareParam
import com.xd.sharing.mix.impl.kwai.KuaiShouShareParam
import com.xd.sharing.mix.impl.line.LineShareParam
import com.xd.sharing.mix.impl.qq.QQShareParam
import com.xd.sharing.mix.impl.sina.WeiboShareParam
import com.xd.sharing.mix.impl.taptap.TapTapShareParam
import com.xd.sharing.mix.impl.tiktok.TikTokShareParam
import com.xd.sharing.mix.impl.twitter.TwitterShareParam
import com.xd.sharing.mix.impl.wx.WeChatShareParam
import com.xd.sharing.mix.impl.xhs.XhsShareParam

import org.json.JSONObject

/**
 * 将分享平台类型和 JSON 参数转换为 ISharePlatformParam。
 */
fun SharePlatformType.buildShareParam(data: JSONObject): ISharePlatformParam {
    // optString yields an empty string for a missing key, and takeIf maps that to null, so
    // builders never see "" for an absent field.
    val contentText = data.optString("contentText").takeIf { it.isNotEmpty() }
    val videoUrl = data.optString("videoUrl").takeIf { it.isNotEmpty() }
    val imageUrl = data.optString("imageUrl").takeIf { it.isNotEmpty() }
    // Base64.decode throws on malformed input, and runCatching turns that into null. A bad payload
    // therefore just drops the image instead of failing the whole build. Each 4-character Base64
    // group decodes to at most 3 bytes.
    val imageData = data.optString("imageData").takeIf { it.isNotEmpty() }
        ?.let { base64 -> runCatching { Base64.decode(base64, Base64.DEFAULT) }.getOrNull() }
    val title = data.optString("title").takeIf { it.isNotEmpty() }
    val linkUrl = data.optString("linkUrl").takeIf { it.isNotEmpty() }
    val linkTitle = data.optString("linkTitle").takeIf { it.isNotEmpty() }
    val linkSummary = data.optString("linkSummary").takeIf { it.isNotEmpty() }
    val linkThumbUri = data.optString("linkThumbUri").takeIf { it.isNotEmpty() }
    // Same decode-or-null rule as imageData, applied to the link thumbnail.
    val linkThumbData = data.optString("linkThumbData").takeIf { it.isNotEmpty() }
        ?.let { base64 -> runCatching { Base64.decode(base64, Base64.DEFAULT) }.getOrNull() }
    // Falls back to 0 when the key is missing or not numeric. Only the QQ and WeChat branches pass
    // it on.
    val sceneType = data.optInt("scene", 0)

    // Each branch forwards a different subset of the values above, and values a branch does not
    // use are simply ignored.
    return when (this) {
        // QQ gets the widest set: every shared value except title, including video and scene.
        SharePlatformType.QQ -> QQShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(sceneType)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()
        // WeChat gets the same fields as QQ except videoUrl.
        SharePlatformType.WeChat -> WeChatShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(sceneType)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()
        // Weibo adds three super-group keys, read inline with the same empty-to-null rule, and
        // takes no link fields.
        SharePlatformType.Weibo -> WeiboShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setSuperGroupName(data.optString("superGroupName").takeIf { it.isNotEmpty() })
            .setSuperGroupSection(data.optString("superGroupSection").takeIf { it.isNotEmpty() })
            .setSuperGroupExtras(data.optString("superGroupExtras").takeIf { it.isNotEmpty() })
            .build()
        // DouYin, TikTok and Instagram get only text, image and video.
        SharePlatformType.DouYin -> DouYinShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        // XHS is the only media-only branch that also takes title.
        SharePlatformType.XHS -> XhsShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setTitle(title)
            .build()
        // Facebook takes linkUrl and linkSummary but not linkTitle or the link thumbnail.
        SharePlatformType.Facebook -> FacebookShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkSummary(linkSummary)
            .build()
        // Twitter and Line take a link but no video.
        SharePlatformType.Twitter -> TwitterShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()
        SharePlatformType.Line -> LineShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()
        // TapTap takes title plus four keys read only here. It gets no video.
        SharePlatformType.TapTap -> TapTapShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setAppId(data.optString("tapAppId").takeIf { it.isNotEmpty() })
            .setGroupLabelId(data.optString("tapGroupLabelId").takeIf { it.isNotEmpty() })
            .setHashtagIds(data.optString("tapHashtagIds").takeIf { it.isNotEmpty() })
            .setFailUrl(data.optString("failUrl").takeIf { it.isNotEmpty() })
            .build()
        SharePlatformType.TikTok -> TikTokShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        SharePlatformType.Instagram -> InstagramShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        // The apply block lets setTags be skipped entirely, so the builder keeps its own default
        // when no tags are given.
        SharePlatformType.KuaiShou -> KuaiShouShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .apply {
                // The value is split on commas without trimming. "a,b" gives ["a","b"], "a, b"
                // keeps the leading space in " b", and "a,,b" gives three items, one of them
                // empty.
                data.optString("tapHashtagIds").takeIf { it.isNotEmpty() }?.let {
                    setTags(it.split(","))
                }
            }
            .build()
    }
}
