/*
 * Polls DownloadManager once a second for one download ID and mirrors its progress into
 * AppUpdateManager._updateState. Running or pending rows update the percentage and megabytes.
 * Success hands off to verifyDownloadSuccessAndNotifyUi, and failure sets Error or Idle depending
 * on forceCheck. Polling ends on any of those outcomes, when the row disappears, when a query
 * throws, or when activeDownloadId changes.
 */
package com.dalrotix.app.util

import android.app.DownloadManager
import android.content.Context
import java.io.File

internal suspend fun monitorDownloadProgressLoop(
    downloadId: Long,
    downloadManager: DownloadManager,
    context: Context,
    cloudVersion: CloudAppVersion,
    deviceAbi: DeviceCpuAbi,
    targetApkFile: File,
    forceCheck: Boolean
) {
    var isMonitoring = true
    // When another download replaces activeDownloadId, this loop exits before its next query.
    while (isMonitoring && AppUpdateManager.activeDownloadId == downloadId) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        var cursor: android.database.Cursor? = null
        var hasError = false
        try {
            cursor = downloadManager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val bytesSoFarColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalBytesColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                // A missing column gives index -1. A status of -1 matches no branch, so polling
                // continues, and a totalSize of -1 forces 0% progress.
                val status = if (statusColumn >= 0) cursor.getInt(statusColumn) else -1
                val bytesSoFar = if (bytesSoFarColumn >= 0) cursor.getLong(bytesSoFarColumn) else 0L
                val totalSize = if (totalBytesColumn >= 0) cursor.getLong(totalBytesColumn) else -1L

                // For example, 52,428,800 of 104,857,600 bytes gives 50%, 50.0 MB and 100.0 MB. A
                // complete byte count still shows 99 until the status becomes successful. Paused
                // rows match no branch and keep polling.
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                    // Limitado a 99% até o DownloadManager confirmar a conclusão
                    val progress = if (totalSize > 0L) {
                        ((bytesSoFar * 100L) / totalSize).toInt().coerceIn(0, 99)
                    } else 0
                    val downloadedMb = bytesSoFar / (1024f * 1024f)
                    val totalMb = if (totalSize > 0L) totalSize / (1024f * 1024f) else 0f

                    val curr = AppUpdateManager._updateState.value
                    if (curr is AppUpdateUiState.DownloadingInBackground) {
                        AppUpdateManager._updateState.value = curr.copy(
                            progressPercent = progress,
                            downloadedMb = downloadedMb,
                            totalMb = totalMb
                        )
                    }
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    AppUpdateManager.verifyDownloadSuccessAndNotifyUi(context, downloadManager, downloadId, cloudVersion, deviceAbi, targetApkFile)
                    isMonitoring = false
                } else if (status == DownloadManager.STATUS_FAILED) {
                    android.util.Log.w("AppUpdateManager", "DownloadManager reportou STATUS_FAILED para downloadId=$downloadId")
                    AppUpdateManager._updateState.value = if (forceCheck) {
                        AppUpdateUiState.Error("O gerenciador de downloads da TV Box falhou ao baixar o APK.")
                    } else {
                        AppUpdateUiState.Idle
                    }
                    isMonitoring = false
                }
            } else {
                // When no row exists for the ID, monitoring stops and the state is left unchanged.
                isMonitoring = false
            }
        } catch (e: Exception) {
            android.util.Log.w("AppUpdateManager", "Erro ao consultar progresso do DownloadManager: ${e.message}")
            hasError = true
        } finally {
            cursor?.close()
        }

        // A query exception ends the loop at once and leaves the state as it was.
        if (hasError) return
        if (isMonitoring) {
            kotlinx.coroutines.delay(1000)
        }
    }
}
