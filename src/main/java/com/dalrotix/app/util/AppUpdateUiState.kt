package com.dalrotix.app.util

import java.io.File

/**
 * Estado explícito del flujo de actualización.
 */
sealed class AppUpdateUiState {
    /**
     * No check, download or error is active. Like Checking, this is a data-free singleton, so
     * every reference is the same instance.
     */
    object Idle : AppUpdateUiState()

    /** Comprobando si hay una versión nueva */
    object Checking : AppUpdateUiState()

    /** Descarga del APK en segundo plano en curso */
    data class DownloadingInBackground(
        val cloudVersion: CloudAppVersion,
        val detectedAbi: DeviceCpuAbi,
        val targetApkUrl: String,
        val downloadId: Long = -1L,
        val progressPercent: Int = 0,
        val downloadedMb: Float = 0f,
        val totalMb: Float = 0f
    ) : AppUpdateUiState()

    /**
     * APK descargado y listo para instalar.
     */
    data class ReadyToInstall(
        val cloudVersion: CloudAppVersion,
        val detectedAbi: DeviceCpuAbi,
        val apkFile: File,
        val requiresUnknownSourcesPermission: Boolean = false
    ) : AppUpdateUiState()

    /** Error con mensaje para el usuario */
    data class Error(val message: String) : AppUpdateUiState()
}
