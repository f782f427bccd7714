/*
 * One guide programme for a channel, with start and end times held as strings and progress
 * starting at zero.
 */
package com.dalrotix.app.data.model

data class EpgProgram(
    val id: String,
    val channelId: String,
    val title: String,
    val startTime: String,
    val endTime: String,
    val description: String,
    val category: String,
    val isLive: Boolean = false,
    val progressPercent: Float = 0f
)
