/*
 * Holds one stream's name, server, URL, status flags and optional now-playing text.
 */
package com.dalrotix.app.data.api

data class RawStreamEntry(
    val name: String,
    val server: String,
    val url: String,
    val isOnline: Boolean,
    val isHttpsProxy: Boolean,
    val isM3u8: Boolean,
    val nowPlaying: String?
)
