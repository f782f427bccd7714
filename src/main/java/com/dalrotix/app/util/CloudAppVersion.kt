package com.dalrotix.app.util

/**
 * Modelo de datos de una versión de la app publicada en la nube.
 */
data class CloudAppVersion(
    val id: String,
    val versionCode: Int,
    val versionName: String,
    val urlArm64: String,
    val urlArmeabi: String,
    val releaseNotes: String,
    val createdAt: String? = null
)
