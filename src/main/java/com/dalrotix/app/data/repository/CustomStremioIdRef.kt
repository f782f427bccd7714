/*
 * Holds a raw type and id, flagging whether the id is an episode video id.
 */
package com.dalrotix.app.data.repository

data class CustomStremioIdRef(
    val rawType: String,
    val rawId: String,
    val isEpisodeVideoId: Boolean
)
