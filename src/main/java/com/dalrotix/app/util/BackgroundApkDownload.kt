/*
 * Downloads an update APK for the device's ABI and drives the shared AppUpdateManager._updateState
 * through DownloadingInBackground, ReadyToInstall, Idle or Error. A large enough local file is
 * reused or discarded first, then older APKs are removed and a direct HTTP download is tried. If
 * HTTP fails, the system DownloadManager is used instead, unless the HTTP error code marks the
 * link unusable. The DownloadManager path stores its download ID in activeDownloadId, which the
 * completion receiver and the progress loop compare against. forceCheck decides whether failures
 * show as Error or quietly return to Idle, and whether an APK that is not newer than the installed
 * build is still offered.
 */
package com.dalrotix.app.util

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

internal suspend fun runBackgroundApkDownload(
    context: Context,
    cloudVersion: CloudAppVersion,
    deviceAbi: DeviceCpuAbi,
    forceCheck: Boolean,
    apkUrl: String
) {
    val targetDir = AppUpdateManager.resolveWritableUpdateDir(context)
    // The name carries versionName, versionCode and abiTag, so a versionName of 1.2, code 12 and
    // tag x gives "dalrotix-v1.2-code12-x.apk". The cleanup below matches the same "dalrotix-v"
    // prefix and ".apk" suffix.
    val targetApkFileName = "dalrotix-v${cloudVersion.versionName}-code${cloudVersion.versionCode}-${deviceAbi.abiTag}.apk"
    val targetApkFile = File(targetDir, targetApkFileName)

    // Verifica se já possuímos um APK local atualizado, para exibir o aviso de instalação de imediato
    val installedVersionCode = AppUpdateManager.getInstalledVersionCode(context)
    // Only a file above 5,000,000 bytes counts as an earlier finished download. A missing or
    // smaller file falls through to a new download.
    if (targetApkFile.exists() && targetApkFile.length() > 5_000_000L) {
        val apkInternalVersion = AppUpdateManager.getApkArchiveVersionCode(context, targetApkFile)
        // A null archive version still offers installation. For example, installed code 12 and
        // archive code 13 shows ReadyToInstall, while archive code 12 is deleted unless forceCheck
        // is set.
        if (apkInternalVersion == null || apkInternalVersion > installedVersionCode || forceCheck) {
            android.util.Log.i("AppUpdateManager", "APK já presente localmente (${targetApkFile.length()} bytes). Exibindo modal de instalação.")
            AppUpdateManager._updateState.value = AppUpdateUiState.ReadyToInstall(
                cloudVersion = cloudVersion,
                detectedAbi = deviceAbi,
                apkFile = targetApkFile,
                requiresUnknownSourcesPermission = !AppUpdateManager.canInstallUnknownApps(context)
            )
            return
        } else {
            android.util.Log.i("AppUpdateManager", "APK local possui versionCode interno ($apkInternalVersion) <= instalado ($installedVersionCode). Removendo.")
            try {
                // A failed delete is ignored. Either way the state goes to Idle and nothing is
                // downloaded in this run.
                targetApkFile.delete()
            } catch (e: Exception) {}
            AppUpdateManager._updateState.value = AppUpdateUiState.Idle
            return
        }
    }

    // Limpeza de versões anteriores do APK
    try {
        // listFiles can return null, and then the safe call skips cleanup. The current target name
        // is kept, so only other versions or ABIs are removed.
        targetDir.listFiles()?.forEach { file ->
            if (file.name.startsWith("dalrotix-v") && file.name.endsWith(".apk") && file.name != targetApkFileName) {
                file.delete()
            }
        }
    } catch (e: Exception) {}

    // This state has to be set before the download starts, because the onProgress callback only
    // copies into a state that is already DownloadingInBackground.
    AppUpdateManager._updateState.value = AppUpdateUiState.DownloadingInBackground(
        cloudVersion = cloudVersion,
        detectedAbi = deviceAbi,
        targetApkUrl = apkUrl,
        progressPercent = 0,
        downloadedMb = 0f,
        totalMb = 0f
    )

    // 1. Tenta baixar via HTTP direto primeiro
    var downloadedViaHttp = false
    // This stays 0 unless onHttpError reports a code, and 0 lets the DownloadManager fallback run.
    var httpErrorCode = 0

    downloadedViaHttp = AppUpdateManager.downloadApkDirectlyViaHttp(
        apkUrl = apkUrl,
        destinationFile = targetApkFile,
        onHttpError = { code -> httpErrorCode = code },
        onProgress = { percent, downloadedMb, totalMb ->
            val curr = AppUpdateManager._updateState.value
            if (curr is AppUpdateUiState.DownloadingInBackground) {
                AppUpdateManager._updateState.value = curr.copy(
                    progressPercent = percent,
                    downloadedMb = downloadedMb,
                    totalMb = totalMb
                )
            }
        }
    )

    // The success check accepts anything above 1,000,000 bytes, which is lower than the
    // 5,000,000-byte reuse threshold above. A file between the two is offered now, but a later run
    // would not reuse it.
    if (downloadedViaHttp && targetApkFile.exists() && targetApkFile.length() > 1_000_000L) {
        // Here, unlike the reuse branch, a null version does not block installation; only a known
        // code at or below the installed one does.
        val internalV = AppUpdateManager.getApkArchiveVersionCode(context, targetApkFile)
        android.util.Log.i("AppUpdateManager", "Download HTTP direto concluído com sucesso: ${targetApkFile.absolutePath} (${targetApkFile.length()} bytes, internalCode=$internalV, installed=$installedVersionCode)")
        
        // Se o versionCode interno do APK baixado for <= ao versionCode instalado, não abrir o modal de instalação em automático,
        // a menos que seja uma verificação manual (forceCheck).
        if (internalV != null && internalV <= installedVersionCode && !forceCheck) {
            android.util.Log.w("AppUpdateManager", "APK baixado tem versionCode ($internalV) <= instalado ($installedVersionCode).")
            AppUpdateManager._updateState.value = AppUpdateUiState.Idle
            return
        }

        AppUpdateManager._updateState.value = AppUpdateUiState.ReadyToInstall(
            cloudVersion = cloudVersion,
            detectedAbi = deviceAbi,
            apkFile = targetApkFile,
            requiresUnknownSourcesPermission = !AppUpdateManager.canInstallUnknownApps(context)
        )
        return
    }

    // 2. Se falhou via HTTP, tenta pelo DownloadManager como fallback (exceto em links expirados ou inacessíveis)
    if (httpErrorCode == 618 || (httpErrorCode in 401..404)) {
        // HTTP code 618, or a code from 401 to 404, skips the fallback entirely. Code 618, or a
        // URL on that host, gets the expiry message. A 404 from any other host gets the not-found
        // message.
        val expiredMsg = if (httpErrorCode == 618 || apkUrl.contains("release-assets.githubusercontent.com")) {
            "O link de atualização (${deviceAbi.abiTag}) salvo no Painel Admin é temporário (release-assets.githubusercontent.com) e expirou (HTTP $httpErrorCode). Atualize no Painel Admin usando o link permanente: github.com/.../releases/download/v1.0.0-latest/app-${deviceAbi.abiTag}-release.apk"
        } else {
            "Arquivo APK (${deviceAbi.abiTag}) não encontrado ou inacessível no servidor (HTTP $httpErrorCode). Verifique se o repositório GitHub está Público."
        }
        android.util.Log.e("AppUpdateManager", expiredMsg)
        // Automatic checks fail silently to Idle; only a forced check surfaces the message.
        AppUpdateManager._updateState.value = if (forceCheck) {
            AppUpdateUiState.Error(expiredMsg)
        } else {
            AppUpdateUiState.Idle
        }
        return
    }

    // The safe cast yields null instead of throwing when the service is missing or of another
    // type.
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
    if (downloadManager == null) {
        AppUpdateManager._updateState.value = if (forceCheck) {
            AppUpdateUiState.Error("Não foi possível baixar o APK da atualização. Verifique se o link da Release para ${deviceAbi.abiTag} não expirou no Painel.")
        } else {
            AppUpdateUiState.Idle
        }
        return
    }

    try {
        // Registra o BroadcastReceiver de conclusão do download
        AppUpdateManager.registerDownloadCompleteReceiver(context, downloadManager, cloudVersion, deviceAbi, targetApkFile)

        // Inicializa o download pelo DownloadManager
        val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
            setTitle("DalroTix v${cloudVersion.versionName} (${deviceAbi.abiTag})")
            setDescription("Baixando atualização otimizada para ${deviceAbi.displayLabel}...")
            setMimeType("application/vnd.android.package-archive")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, targetApkFileName)
        }

        val downloadId = downloadManager.enqueue(request)
        // Setting this makes the download current. The receiver and the monitor loop ignore every
        // other ID, and replacing it stops an older monitor loop.
        AppUpdateManager.activeDownloadId = downloadId
        android.util.Log.i("AppUpdateManager", "Fallback DownloadManager iniciado (ID=$downloadId) -> $apkUrl")

        // This state carries the downloadId and leaves downloadedMb and totalMb at their defaults.
        // The loop fills them in later.
        AppUpdateManager._updateState.value = AppUpdateUiState.DownloadingInBackground(
            cloudVersion = cloudVersion,
            detectedAbi = deviceAbi,
            targetApkUrl = apkUrl,
            downloadId = downloadId,
            progressPercent = 0
        )

        AppUpdateManager.monitorDownloadProgress(context, downloadManager, downloadId, cloudVersion, deviceAbi, targetApkFile, forceCheck)
    } catch (e: Exception) {
        // This catches exceptions from registering the receiver, building the request, enqueueing
        // or monitoring.
        android.util.Log.w("AppUpdateManager", "Fallback DownloadManager também falhou: ${e.message}")
        AppUpdateManager._updateState.value = if (forceCheck) {
            AppUpdateUiState.Error("Falha ao baixar atualização para ${deviceAbi.abiTag}: ${e.localizedMessage}")
        } else {
            AppUpdateUiState.Idle
        }
    }
}
