/*
 * Holds a fallback schedule slot's title, display times and hour range.
 */
package com.dalrotix.app.ui.screens

private data class FallbackScheduleSlot(
    val title: String,
    val startStr: String,
    val endStr: String,
    val startHour: Int,
    val endHour: Int,
)
