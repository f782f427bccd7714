/*
 * Names the three kinds of source a Playlist record can be.
 */
package com.dalrotix.app.data.model

enum class PlaylistType { M3U, XTREAM, ADDON_JSON }
