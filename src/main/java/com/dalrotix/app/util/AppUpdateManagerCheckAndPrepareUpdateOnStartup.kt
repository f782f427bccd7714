/*
 * Checks the cloud for a newer build matching the device CPU and, if one exists and was not
 * dismissed, starts its background download, publishing each outcome through _updateState. State
 * first moves to Checking, the ABI is detected, and then the primary table query and the per-ABI
 * fallback are tried on a retry schedule until one returns a version. The result is compared with
 * the installed version code, and an ABI-specific APK URL is chosen and validated before the
 * download starts. forceCheck turns each silent Idle outcome into a user-visible Error and skips
 * the dismissal check.
 */
package com.dalrotix.app.util

import android.content.Context
import kotlinx.coroutines.delay

private suspend fun AppUpdateManager.checkAndPrepareUpdateOnStartup(appContext: Context, forceCheck: Boolean) {
    try {
        _updateState.value = AppUpdateUiState.Checking

        val cpuAbi = detectDeviceCpuArchitecture(appContext)
        
        // Retries mechanism for reliability
        val retryDelays = if (forceCheck) {
            // A manual check makes at most one extra attempt after 2 s; a startup check makes up
            // to three attempts, sleeping 5 s and then 12 s, so it can wait 17 s in total.
            listOf(0L, 2000L)
        } else {
            listOf(0L, 5000L, 12000L)
        }
        
        var latest: CloudAppVersion? = null
        
        // Each pass tries the primary source and then the fallback; the loop stops at the first
        // non-null result, so any remaining delays are skipped.
        for (delayMs in retryDelays) {
            if (delayMs > 0L) {
                delay(delayMs)
            }
            // 1. Try Supabase REST API First
            latest = fetchLatestVersionFromSupabase()
            
            // 2. Secondary fallback to Vercel /api/app-versions/latest (if configured)
            if (latest == null) {
                latest = fetchLatestVersionFromVercelFallback(cpuAbi)
            }
            
            if (latest != null) break
        }

        if (latest == null) {
            android.util.Log.d("AppUpdateManager", "Nenhuma versão OTA encontrada em app_versions.")
            _updateState.value = if (forceCheck) {
                AppUpdateUiState.Error("Não foi possível consultar o servidor de atualizações. Verifique sua conexão.")
            } else {
                AppUpdateUiState.Idle
            }
            return
        }

        // Atualiza timestamps de checagem em caso de sucesso
        lastSuccessfulCheckMs = System.currentTimeMillis()

        val installedCode = getInstalledVersionCode(appContext)
        android.util.Log.i(
            "AppUpdateManager",
            "Comparação de versão OTA (${cpuAbi.abiTag}) -> Instalada: $installedCode | Nuvem (Supabase): ${latest.versionCode}${latest.versionName})",
        )

        // Equal codes count as up to date: cloud 42 against installed 42 stops here, and only 43
        // or more goes on.
        if (latest.versionCode <= installedCode) {
            _updateState.value = if (forceCheck) {
                AppUpdateUiState.Error("Seu DalroTix já está na versão mais recente (Build #$installedCode${cpuAbi.abiTag}).")
            } else {
                AppUpdateUiState.Idle
            }
            return
        }

        // Seleciona URL correta baseado na CPU
        val downloadUrl = selectArchitectureSpecificApkUrl(latest, cpuAbi)
        // Rejects blank or non-http URLs before any download starts; https URLs also pass the
        // prefix check.
        if (downloadUrl.isBlank() || !downloadUrl.startsWith("http")) {
            android.util.Log.w("AppUpdateManager", "URL de APK inválida para ${cpuAbi.abiTag}: '$downloadUrl'")
            _updateState.value = if (forceCheck) {
                AppUpdateUiState.Error("Link de atualização para ${cpuAbi.abiTag} não configurado no servidor.")
            } else {
                AppUpdateUiState.Idle
            }
            return
        }

        // Se o check NÃO for forçado (check de arranque), respeita o dismissal (ignorado anteriormente)!
        if (!forceCheck && isCloudVersionDismissedOrOutdatedArchive(appContext, latest.versionCode, installedCode)) {
            android.util.Log.i("AppUpdateManager", "Versão OTA code=${latest.versionCode} dispensada anteriormente. Ignorando.")
            _updateState.value = AppUpdateUiState.Idle
            return
        }

        // Inicia o download local
        startBackgroundApkDownload(
            context = appContext,
            cloudVersion = latest,
            deviceAbi = cpuAbi,
            apkUrl = downloadUrl,
            forceCheck = forceCheck,
        )
    } catch (e: Exception) {
        // An exception from any step above, including the download start, ends in Error for manual
        // checks and Idle otherwise.
        android.util.Log.w("AppUpdateManager", "Erro durante checagem OTA: ${e.message}")
        _updateState.value = if (forceCheck) {
            AppUpdateUiState.Error("Falha ao buscar atualização: ${e.localizedMessage ?: "Erro de rede"}")
        } else {
            AppUpdateUiState.Idle
        }
    }
}
