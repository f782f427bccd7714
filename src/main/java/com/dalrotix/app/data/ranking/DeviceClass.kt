/*
 * Lists two device classes, each with its lowercase wireName string.
 */
package com.dalrotix.app.data.ranking

enum class DeviceClass(val wireName: String) {
    STANDARD("standard"),
    TV_LOW_RAM("tv_low_ram")
}
