/*
 * Handles download-complete broadcasts and passes on only the one whose ID equals
 * AppUpdateManager.activeDownloadId, together with the version, ABI and target file captured when
 * the receiver was built.
 */
package com.dalrotix.app.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.File

class DownloadCompleteReceiver(
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val cloudVersion: CloudAppVersion,
    private val deviceAbi: DeviceCpuAbi,
    private val targetApkFile: File
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        if (intent?.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // A missing extra defaults to -1, and stale or foreign IDs are dropped. The constructor
        // context is used, not ctx.
        if (id != -1L && id == AppUpdateManager.activeDownloadId) {
            AppUpdateManager.verifyDownloadSuccessAndNotifyUi(context, downloadManager, id, cloudVersion, deviceAbi, targetApkFile)
        }
    }
}
