/*
 * Names where a stream comes from, each with a display label and a numeric priority.
 */
package com.dalrotix.app.data.model

enum class StreamOriginType(val label: String, val priority: Int) {
    GLOBAL_ADDON("Global", 1),
    SAIMO_VOD("Saimo VOD", 2),
    USER_ADDON("Add-on Pessoal", 3),
    M3U_XTREAM("Sua M3U", 4)
}
