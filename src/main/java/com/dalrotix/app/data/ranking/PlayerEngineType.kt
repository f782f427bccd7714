/*
 * Player engines an outcome event can name, each with its lowercase wire name.
 */
package com.dalrotix.app.data.ranking

enum class PlayerEngineType(val wireName: String) {
    LIBVLC("libvlc"),
    HLS_WEB("hls_web"),
    HTML5_WEB("html5_web"),
    FFMPEG_PROXY("ffmpeg_proxy"),
    EMBED_IFRAME("embed_iframe")
}
