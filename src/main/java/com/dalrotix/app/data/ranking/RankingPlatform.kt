/*
 * Platforms, each paired with a fixed lowercase wireName string.
 */
package com.dalrotix.app.data.ranking

enum class RankingPlatform(val wireName: String) {
    ANDROID_MOBILE("android_mobile"),
    ANDROID_TV("android_tv"),
    WEB("web")
}
