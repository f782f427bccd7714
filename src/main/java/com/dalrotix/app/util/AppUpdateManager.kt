package com.dalrotix.app.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dalrotix.app.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.buffered
import kotlin.io.copyTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gerenciador de Atualizações OTA do DalroTix via Supabase.
 * - Realiza o download automático em segundo plano do APK correto (ARM64 ou ARMEABI).
 * - Dispara o instalador do Android, inclusive ao retornar da tela de permissões (Activity Resumed).
 */
object AppUpdateManager {

    private const val TAG = "AppUpdateManager"
    /**
     * Shared preferences file that holds the dismissed and installed version markers read by
     * isCloudVersionDismissedOrOutdatedArchive.
     */
    private const val OTA_PREFS_NAME = "dalrotix_ota_update_prefs"
    /**
     * Cloud version code whose ready dialog the user closed; a silent check skips exactly that
     * code, and a forced check erases this key.
     */
    private const val KEY_DISMISSED_CLOUD_CODE = "dismissed_cloud_version_code"
    /**
     * Cloud version code recorded as already installed; together with the real installed code it
     * stops the same version from being offered again.
     */
    private const val KEY_INSTALLED_CLOUD_CODE = "installed_cloud_version_code"
    private const val KEY_INSTALLED_APK_URL = "installed_apk_url"
    /**
     * Appended to the package name to form the FileProvider authority; getUriForFile throws when
     * no provider is declared under that exact authority.
     */
    private const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider"

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the whole scope, so later
     * checks and downloads can still be launched; all work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Every method writes UI state here from background coroutines; assigning a StateFlow value is
     * thread-safe, and collectors see only the latest value.
     */
    internal val _updateState = MutableStateFlow<AppUpdateUiState>(AppUpdateUiState.Idle)
    val updateState: StateFlow<AppUpdateUiState> = _updateState.asStateFlow()

    /**
     * Id of a DownloadManager job; the completion receiver reacts only to broadcasts that carry
     * this id, and -1 means no job.
     */
    @Volatile
    internal var activeDownloadId: Long = -1L

    /**
     * Stops registerDownloadCompleteReceiver from registering a second receiver in the same
     * process.
     */
    @Volatile
    private var receiverRegistered: Boolean = false

    /**
     * True while a direct HTTP transfer is writing the part file. Only one may run at a time.
     */
    private val directDownloadRunning = AtomicBoolean(false)

    /**
     * APK waiting for the unknown-sources permission; triggerApkInstallation sets it before
     * opening settings, and onActivityResumed uses it and clears it.
     */
    @Volatile
    private var pendingApkFileAfterPermission: File? = null

    /**
     * Wall-clock time of the last check that ran to its end; 0 means no check has finished yet,
     * and onActivityResumed uses it to space out automatic checks.
     */
    @Volatile
    internal var lastSuccessfulCheckMs: Long = 0L

    /**
     * Detecta a arquitetura de CPU ativa de forma nativa usando o nativeLibraryDir
     * (que reflete exatamente as bibliotecas nativas que o PackageManager descompactou
     * no momento da instalação do APK), complementado pela API Build.SUPPORTED_ABIS
     * do sistema operacional Android.
     */
    fun detectDeviceCpuArchitecture(context: Context? = null): DeviceCpuAbi {
        return try {
            // nativeLibraryDir ends in the ABI folder the installer extracted libraries into, such
            // as a path ending in /arm for a 32-bit install; with no context only the system
            // values below decide.
            var nativeLibDir = ""
            if (context != null) {
                nativeLibDir = context.applicationInfo?.nativeLibraryDir?.lowercase().orEmpty()
            }

            // SUPPORTED_ABIS is ordered by preference, so its first entry is taken as the primary
            // ABI; an empty array gives an empty string.
            val abis = Build.SUPPORTED_ABIS?.toList().orEmpty()
            val primaryAbi = abis.firstOrNull().orEmpty().lowercase().trim()
            val osArch = System.getProperty("os.arch")?.lowercase()?.trim().orEmpty()

            // os.arch reports the architecture the runtime is executing in; values such as armv8l
            // describe a 64-bit CPU running in 32-bit mode.
            val osRunsLikely32Bit = osArch.contains("armv7") ||
                                     osArch.contains("armv8l") ||
                                     osArch.contains("aarch32") ||
                                     osArch == "arm" ||
                                     osArch == "x86" ||
                                     osArch == "i686"

            // Detectar pela pasta nativa onde as libs foram salvas TV Boxes
            val isLikely32BitInstall = nativeLibDir.endsWith("/arm") || nativeLibDir.contains("/arm/")
            // A 64-bit library folder alone does not pick ARM64; the condition below also needs
            // system ABI support, a 64-bit primary ABI and a 64-bit os.arch.
            val isLikely64BitInstall = nativeLibDir.endsWith("/arm64") || nativeLibDir.contains("/arm64/")

            // Se a pasta nativa contém explicitamente a arquitetura 32-bit, forçamos 32-bit
            if (isLikely32BitInstall) {
                Log.i(TAG, "APK instalado possui nativeLibraryDir 32-bits ('$nativeLibDir') -> mantendo armeabi-v7a")
                // A 32-bit library folder wins over every other signal, because the installed
                // package runs as 32-bit whatever the CPU supports.
                return DeviceCpuAbi.ARMEABI_V7A
            }

            // Só seleciona ARM64 se o processo atual for 64-bit (ou a pasta nativa for arm64),
            // o sistema listar ABIs de 64 bits, o primaryAbi for de 64 bits
            // e o os.arch não indicar execução em 32 bits.
            val isProcess64Bit = android.os.Process.is64Bit()
            // The array can come back null, and is then treated as empty, which rules out the
            // 64-bit choice.
            val supports64BitAbis = Build.SUPPORTED_64_BIT_ABIS ?: emptyArray()
            val has64BitAbiSupport = supports64BitAbis.any { 
                it.equals("arm64-v8a", ignoreCase = true) || it.equals("x86_64", ignoreCase = true) 
            }
            val activePrimaryIs64Bit = primaryAbi == "arm64-v8a" || primaryAbi == "x86_64"

            // All conditions must hold for ARM64_V8A. For example, a process reporting 64-bit with
            // primary ABI arm64-v8a but os.arch armv8l falls to ARMEABI_V7A.
            val selectedAbi = when {
                (isLikely64BitInstall || isProcess64Bit) && has64BitAbiSupport && activePrimaryIs64Bit && !osRunsLikely32Bit -> DeviceCpuAbi.ARM64_V8A
                else -> DeviceCpuAbi.ARMEABI_V7A
            }

            Log.i(
                TAG,
                "Arquitetura detectada (primaryAbi='$primaryAbi', os.arch='$osArch', " +
                        "Process.is64Bit=$isProcess64Bit, nativeLibDir='$nativeLibDir'): " +
                        "${selectedAbi.abiTag} (${selectedAbi.displayLabel})"
            )

            return selectedAbi
        } catch (e: Throwable) {
            // Any Throwable raised while reading these values, including from Process.is64Bit,
            // ends in the 32-bit result instead of propagating.
            Log.w(TAG, "Falha ao detectar ABI, usando fallback seguro 32-bits (armeabi-v7a)", e)

            // Fallback seguro para TV Boxes antigas podem usar armeabi-v7a
            DeviceCpuAbi.ARMEABI_V7A
        }
    }

    /**
     * Seleciona dinamicamente a URL completa do APK de acordo com a arquitetura suportada.
     */
    fun selectArchitectureSpecificApkUrl(version: CloudAppVersion, abi: DeviceCpuAbi): String {
        // Prefers the URL for the given ABI and uses the other one when it is blank; for example,
        // ARM64_V8A with an empty urlArm64 returns urlArmeabi. If both are blank the result is an
        // empty string.
        return when (abi) {
            DeviceCpuAbi.ARM64_V8A -> {
                version.urlArm64.takeIf { it.isNotBlank() } ?: version.urlArmeabi
            }
            DeviceCpuAbi.ARMEABI_V7A -> {
                version.urlArmeabi.takeIf { it.isNotBlank() } ?: version.urlArm64
            }
        }.trim()
    }

    /**
     * Resumo amigável da versão atual com build number dinâmico.
     */
    fun getInstalledVersionSummary(context: Context): String {
        val versionCode = getInstalledVersionCode(context)
        val abi = detectDeviceCpuArchitecture(context)
        // Joins the clamped installed code with the detected ABI tag; the version name at the
        // start of the text is fixed in the string.
        return "v1.1.0 (Build #$versionCode • ${abi.abiTag})"
    }

    fun getInstalledVersionCode(context: Context): Int {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val installedCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode includes the major part in its high bits, and toInt keeps only
                // the low 32 bits.
                pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                pInfo.versionCode
            }

            // Versão base mínima com versionCode 120
            maxOf(120, installedCode)
        } catch (e: Exception) {
            120
        }
    }

    /**
     * Executa a verificação remota de atualização em background silencioso.
     */
    fun checkAndPrepareUpdateOnStartup(context: Context, forceCheck: Boolean = false) {
        val appCtx = context.applicationContext
        val currentState = _updateState.value
        // A silent call leaves a running check, a download or a ready state untouched, so repeated
        // resumes do not restart work; a forced call goes ahead from any state.
        if (!forceCheck && (currentState is AppUpdateUiState.Checking || currentState is AppUpdateUiState.DownloadingInBackground || currentState is AppUpdateUiState.ReadyToInstall)) {
            return
        }

        // A manual check erases the dismissed and installed markers, so a version the user closed
        // or one recorded as installed can be offered again.
        if (forceCheck) {
            try {
                val prefs = appCtx.getSharedPreferences(OTA_PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit()
                    .remove(KEY_DISMISSED_CLOUD_CODE)
                    .remove(KEY_INSTALLED_CLOUD_CODE)
                    .remove(KEY_INSTALLED_APK_URL)
                    .apply()
            } catch (_: Exception) {}
        }

        scope.launch {
            try {
                // The ABI is detected inside the coroutine, so the package and property lookups
                // stay off the caller's thread.
                val deviceAbi = detectDeviceCpuArchitecture(appCtx)
                
                // Only a forced check shows Checking; a silent check keeps the current state until
                // there is a result.
                if (forceCheck) {
                    try {
                        _updateState.value = AppUpdateUiState.Checking
                    } catch (_: Exception) {}
                }

                Log.d(
                    TAG,
                    "Iniciando verificação remota de versão. " +
                            "Versão instalada: ${getInstalledVersionCode(appCtx)} | " +
                            "ABI do aparelho: ${deviceAbi.abiTag}"
                )

                // Default record used when neither remote source returns a version; its id is
                // matched further down to apply separate rules.
                var latestCloud: CloudAppVersion = CloudAppVersion(
                    id = "ver_mock_fallback",
                    versionCode = 1000,
                    versionName = "v2.0.0 (Recomendado)",
                    urlArm64 = "https://mirror.example/ota/app-arm64-v8a.apk",
                    urlArmeabi = "https://mirror.example/ota/app-armeabi-v7a.apk",
                    releaseNotes = "Atualização simulada ativada (Banco Supabase inacessível ou não configurado).",
                    createdAt = null
                )

                // INTEGRACAO SUPABASE: Utiliza SOMENTE se houver registros ativos no Supabase
                try {
                    // The endpoints are queried only when the REST table returns null; both
                    // fetchers catch their own errors, so this catch rarely fires.
                    val liveCloud = fetchLatestVersionFromSupabase() ?: fetchLatestVersionFromVercelFallback(deviceAbi)
                    if (liveCloud != null) {
                        latestCloud = liveCloud
                    }
                } catch (e: Throwable) {
                    Log.w(TAG, "Supabase inacessível: ${e.message}. Ativando fallback de segurança.")
                }

                var chosenApkUrl = selectArchitectureSpecificApkUrl(latestCloud, deviceAbi)

                var installedVersionCode = getInstalledVersionCode(appCtx)
                // Example: cloud code 130 against installed code 125 gives isUpToDate false and
                // isOutdated true.
                val isUpToDate = latestCloud.versionCode <= installedVersionCode
                var isOutdated = !isUpToDate

                // 2. Lógica se estiver rodando mock local:
                if (latestCloud.id == "ver_mock_fallback") {
                    // When the default record is not newer than the installed build, it is stored
                    // as installed, so the check below suppresses it on silent runs.
                    if (isUpToDate) {
                        try {
                            val prefs = appCtx.getSharedPreferences(OTA_PREFS_NAME, Context.MODE_PRIVATE)
                            prefs.edit()
                                .putInt(KEY_INSTALLED_CLOUD_CODE, latestCloud.versionCode)
                                .putString(KEY_INSTALLED_APK_URL, chosenApkUrl)
                                .apply()
                        } catch (_: Exception) {}
                    }

                    // Suppresses a version the user dismissed, or one recorded as installed that
                    // the real installed code has already reached.
                    if (!forceCheck && isCloudVersionDismissedOrOutdatedArchive(appCtx, latestCloud.versionCode, installedVersionCode)) {
                        isOutdated = false
                    }
                    // Na verificação manual, a atualização é sempre liberada
                    if (forceCheck && isUpToDate) {
                        // A forced check on the default record sets isOutdated even when the
                        // installed code is equal or higher, so the download path still runs.
                        isOutdated = true
                    }
                } else if (!forceCheck && isCloudVersionDismissedOrOutdatedArchive(appCtx, latestCloud.versionCode, installedVersionCode)) {
                    // For records that came from a remote source, only the dismissed and installed
                    // markers can suppress the offer, and only on silent checks.
                    isOutdated = false
                }

                // 3. Ajustar o targetApkFile e verificar se o APK já está totalmente baixado no disco
                val storageDir = resolveWritableUpdateDir(appCtx)
                // The name ties the cache to the version code and ABI tag, so a different cloud
                // code or ABI gets its own file.
                val targetFile = File(storageDir, "dalrotix_update_${latestCloud.versionCode}_${deviceAbi.abiTag}.apk")

                @Suppress("MISSING_PERMISSION", "DEPRECATION")
                if (isOutdated) {
                    if (targetFile.exists()) {
                        val fileSize = targetFile.length()
                        // Files under 1,000,000 bytes, or files that cannot be read, are treated
                        // as leftovers of a failed transfer and removed.
                        if (fileSize < 1_000_000L || !targetFile.canRead()) {
                            // Download corrompido ou truncado de download antigo falho - excluímos ele!
                            try {
                                targetFile.delete()
                            } catch (_: Exception) {}
                        } else {
                            val downloadedCode = getApkArchiveVersionCode(appCtx, targetFile)
                            // Reuse needs the archive's own manifest version code to be above the
                            // installed one, plus a matching package and signer; the code in the
                            // file name alone is not enough.
                            val externalVerMatched = downloadedCode != null && downloadedCode > installedVersionCode &&
                                    isApkSignedLikeInstalledApp(appCtx, targetFile)

                            if (externalVerMatched) {
                                Log.i(TAG, "Arquivo de instalação íntegro encontrado em cache: <${targetFile.absolutePath}>. Liberando triggers imediatos.")
                                // Goes straight to ReadyToInstall with no network traffic; the
                                // permission flag lets the UI show the settings step first.
                                _updateState.value = AppUpdateUiState.ReadyToInstall(
                                    cloudVersion = latestCloud,
                                    detectedAbi = deviceAbi,
                                    apkFile = targetFile,
                                    requiresUnknownSourcesPermission = !canInstallUnknownApps(appCtx)
                                )
                                lastSuccessfulCheckMs = System.currentTimeMillis()
                                return@launch
                            } else if (downloadedCode != null) {
                                // apk no disco é versão antiga ou idêntica! Excluímos para evitar falso loop!
                                try {
                                    // A readable archive that is not newer would loop forever as
                                    // ready, so it is deleted; an archive whose code cannot be
                                    // read stays and is replaced by the new download.
                                    targetFile.delete()
                                } catch (_: Exception) {}
                            }
                        }
                    }

                    // This suspend call returns as soon as the transfer coroutine is launched, so
                    // the timestamp below is set before the download finishes.
                    startBackgroundApkDownload(appCtx, latestCloud, deviceAbi, chosenApkUrl, forceCheck)
                } else {
                    // Nothing to offer: returns to Idle, which also clears the Checking state set
                    // by a forced check.
                    _updateState.value = AppUpdateUiState.Idle
                }
                lastSuccessfulCheckMs = System.currentTimeMillis()
            } catch (e: Throwable) {
                Log.e(TAG, "Erro crítico na engine de atualizações em background: ${e.message}", e)
                // Any failure in the steps above ends in Idle, so a Checking state set earlier
                // does not persist.
                _updateState.value = AppUpdateUiState.Idle
            }
        }
    }

    /**
     * Consulta o Supabase via REST API para capturar as respectivas URLs e versões.
     */
    internal suspend fun fetchLatestVersionFromSupabase(): CloudAppVersion? = withContext(Dispatchers.IO) {
        var supabaseCloud: CloudAppVersion? = null

        try {
            // Both values come from build config; if either is blank, no request is made and the
            // result stays null.
            val supabaseUrl = BuildConfig.SUPABASE_URL.trim()
            val supabaseKey = BuildConfig.SUPABASE_KEY.trim()

            if (supabaseUrl.isNotBlank() && supabaseKey.isNotBlank()) {
                // PostgREST query sorted by version_code descending with limit 1, so the reply is
                // an array holding only the highest version.
                val restUrl = "$supabaseUrl/rest/v1/app_version?select=*&order=version_code.desc&limit=1"

                var connection = URL(restUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.setRequestProperty("apikey", supabaseKey)
                connection.setRequestProperty("Authorization", "Bearer $supabaseKey")
                connection.setRequestProperty("Accept", "application/json")
                connection.connectTimeout = 4500
                connection.readTimeout = 6000
                // Redirects are followed by hand, so the apikey and Authorization headers are set
                // again on every hop.
                connection.instanceFollowRedirects = false

                var redirectCount = 0
                // At most 5 hops are followed; a redirect without Location, a non-redirect code,
                // or the sixth connection ends the loop, and that connection is judged below.
                while (redirectCount < 5) {
                    val code = connection.responseCode
                    if (code in 300..308) {
                        val location = connection.getHeaderField("Location")
                        connection.disconnect()
                        if (!location.isNullOrBlank()) {
                            connection = URL(location).openConnection() as HttpURLConnection
                            connection.requestMethod = "GET"
                            connection.setRequestProperty("apikey", supabaseKey)
                            connection.setRequestProperty("Authorization", "Bearer $supabaseKey")
                            connection.setRequestProperty("Accept", "application/json")
                            connection.connectTimeout = 4500
                            connection.readTimeout = 6000
                            connection.instanceFollowRedirects = false
                            redirectCount++
                            continue
                        }
                    }
                    break
                }

                // responseCode on an already answered connection returns the stored status without
                // sending the request again.
                if (connection.responseCode in 200..299) {
                    val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                    val jsonArray = JSONArray(responseText)
                    // An empty array means the table has no rows, so the result stays null and the
                    // caller tries the next source.
                    if (jsonArray.length() > 0) {
                        val obj = jsonArray.getJSONObject(0)
                        val parsed = parseCloudAppVersionJson(obj)
                        if (parsed != null) supabaseCloud = parsed
                    }
                } else {
                    Log.w(TAG, "Aviso Supabase REST API retornou código HTTP: ${connection.responseCode}")
                }
                connection.disconnect()
            }
        } catch (e: Throwable) {
            // Network, JSON and build-config errors all end in a null result instead of
            // propagating to the caller.
            Log.w(TAG, "Falha de comunicação com o Supabase: ${e.message}")
        }

        return@withContext supabaseCloud
    }

    /**
     * Fallback de consulta de versão via Vercel.
     */
    internal suspend fun fetchLatestVersionFromVercelFallback(abi: DeviceCpuAbi): CloudAppVersion? = withContext(Dispatchers.IO) {
        // Endpoints are tried in order; the first whose body parses into a valid version is
        // returned.
        val vercelUrls = listOf(
            "https://releases.example/api/version",
            "https://releases.example/version"
        )

        // Each endpoint has its own try block, so a timeout on the first still lets the second
        // run.
        for (vUrl in vercelUrls) {
            try {
                var connection = URL(vUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.setRequestProperty("Accept", "application/json")
                connection.connectTimeout = 3500
                connection.readTimeout = 5000
                connection.instanceFollowRedirects = false

                var redirectCount = 0
                while (redirectCount < 5) {
                    val code = connection.responseCode
                    if (code in 300..308) {
                        val location = connection.getHeaderField("Location")
                        connection.disconnect()
                        if (!location.isNullOrBlank()) {
                            connection = URL(location).openConnection() as HttpURLConnection
                            connection.requestMethod = "GET"
                            connection.setRequestProperty("Accept", "application/json")
                            connection.connectTimeout = 3500
                            connection.readTimeout = 5000
                            connection.instanceFollowRedirects = false
                            redirectCount++
                            continue
                        }
                    }
                    break
                }

                if (connection.responseCode in 200..299) {
                    val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                    // This body is a single JSON object, unlike the one-element array the REST
                    // table returns.
                    val obj = JSONObject(responseText)
                    val parsed = parseCloudAppVersionJson(obj)
                    if (parsed != null) {
                        connection.disconnect()
                        return@withContext parsed
                    }
                }
                connection.disconnect()
            } catch (e: Throwable) {
                Log.w(TAG, "Falha ao consultar endpoint Vercel ($vUrl): ${e.message}")
            }
        }
        // Null when both endpoints fail or neither returns a usable record.
        return@withContext null
    }

    internal fun parseCloudAppVersionJson(obj: JSONObject): CloudAppVersion? {
        // The opt getters return the given defaults for missing or mistyped keys instead of
        // throwing, so validation happens in the check below.
        val vCode = obj.optInt("version_code", -1)
        val vName = obj.optString("version_name", "").trim()
        
        val urlArm64 = obj.optString("url_arm64", "").trim()
        val urlArmeabi = obj.optString("url_armeabi", "").trim()
        
        // Exige versionCode válido e ao menos uma URL de APK
        if (vCode < 1 || (urlArm64.isBlank() && urlArmeabi.isBlank())) return null

        return CloudAppVersion(
            id = obj.optString("id", "ver_$vCode"),
            versionCode = vCode,
            versionName = vName.ifBlank { "1.${vCode}.0" },
            urlArm64 = urlArm64,
            urlArmeabi = urlArmeabi,
            releaseNotes = obj.optString("release_notes", "").trim(),
            createdAt = obj.optString("created_at", null)
        )
    }

    /**
     * Reads the version code from the archive's own manifest through PackageManager; returns null
     * when the file is missing, cannot be parsed as a package, or the call throws.
     */
    internal fun getApkArchiveVersionCode(context: Context, apkFile: File): Int? {
        return try {
            if (!apkFile.exists()) return null
            // Android 13 added the PackageInfoFlags overload, and the int-flag form is used on
            // older releases.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
            }
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
            } else null
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível ler versionCode interno do APK: ${e.message}")
            null
        }
    }

    /**
     * Confere se o APK baixado pertence a este mesmo pacote e é assinado pelo mesmo certificado do app instalado.
     */
    private fun isApkSignedLikeInstalledApp(context: Context, apkFile: File): Boolean {
        return try {
            if (!apkFile.exists()) return false
            val pm = context.packageManager
            // Android 9 and later report signers through signingInfo; older releases fill the
            // signatures array.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
            @Suppress("DEPRECATION")
            val archiveInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, flags) ?: return false
            // An archive built for another package is rejected before any certificate comparison.
            if (archiveInfo.packageName != context.packageName) return false
            @Suppress("DEPRECATION")
            val installedInfo = pm.getPackageInfo(context.packageName, flags)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archiveSigning = archiveInfo.signingInfo ?: return false
                val installedSigning = installedInfo.signingInfo ?: return false
                // With several signers, the current signer set is compared. With a single signer,
                // the rotation history is used, so an archive signed with a newer key whose
                // history includes the installed key still passes.
                val archiveSigners: Set<Signature> = (if (archiveSigning.hasMultipleSigners()) {
                    archiveSigning.apkContentsSigners
                } else {
                    archiveSigning.signingCertificateHistory
                })?.toSet().orEmpty()
                val installedSigners: Set<Signature> = installedSigning.apkContentsSigners?.toSet().orEmpty()
                // Passes only when the installed app has at least one signer and each of them is
                // present in the archive's set.
                installedSigners.isNotEmpty() && archiveSigners.containsAll(installedSigners)
            } else {
                val archiveSigners = legacySignaturesOf(archiveInfo)
                val installedSigners = legacySignaturesOf(installedInfo)
                // Before Android 9, the complete signature sets must be equal.
                installedSigners.isNotEmpty() && archiveSigners == installedSigners
            }
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível conferir a assinatura do APK: ${e.message}")
            // Any exception counts as a mismatch, so the caller deletes or skips the file.
            false
        }
    }

    /**
     * A null signatures array becomes an empty set, which never matches the installed app's
     * non-empty set.
     */
    @Suppress("DEPRECATION")
    private fun legacySignaturesOf(info: PackageInfo): Set<Signature> = info.signatures?.toSet().orEmpty()

    /**
     * True when the code equals the dismissed code, or equals the stored installed code while the
     * real installed code has reached it. For example, a stored code of 130 with installed 130
     * gives true; with installed 125 it gives false. Missing keys read as -1, which no parsed code
     * can equal.
     */
    internal fun isCloudVersionDismissedOrOutdatedArchive(context: Context, cloudVersionCode: Int, installedVersionCode: Int): Boolean {
        return try {
            val prefs = context.getSharedPreferences(OTA_PREFS_NAME, Context.MODE_PRIVATE)
            val dismissed = prefs.getInt(KEY_DISMISSED_CLOUD_CODE, -1)
            val installedCloudCode = prefs.getInt(KEY_INSTALLED_CLOUD_CODE, -1)
            dismissed == cloudVersionCode || (installedCloudCode == cloudVersionCode && installedVersionCode >= cloudVersionCode)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Writes the markers read by isCloudVersionDismissedOrOutdatedArchive; apply commits to disk
     * asynchronously, and failures are ignored.
     */
    private fun markCloudVersionAsInstalled(context: Context, cloudVersionCode: Int, targetApkUrl: String) {
        try {
            val prefs = context.getSharedPreferences(OTA_PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit()
                .putInt(KEY_INSTALLED_CLOUD_CODE, cloudVersionCode)
                .putString(KEY_INSTALLED_APK_URL, targetApkUrl)
                .apply()
        } catch (_: Exception) {}
    }

    /**
     * Tries app-specific external downloads, the external cache, an internal Download folder and
     * the internal cache in that order. Returns the first candidate that exists or can be created
     * and is writable. Each lookup has its own try, because external storage may be absent.
     */
    internal fun resolveWritableUpdateDir(context: Context): File {
        val dirCandidates = arrayOfNulls<File>(4)
        try { dirCandidates[0] = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) } catch (_: Throwable) {}
        try { dirCandidates[1] = context.externalCacheDir } catch (_: Throwable) {}
        try { dirCandidates[2] = File(context.filesDir, "Download") } catch (_: Throwable) {}
        try { dirCandidates[3] = context.cacheDir } catch (_: Throwable) {}

        for (d in dirCandidates.filterNotNull()) {
            try {
                if (!d.exists()) d.mkdirs()
                if (d.exists() && d.canWrite()) return d
            } catch (_: Throwable) {}
        }
        // Last resort when no candidate passes; filesDir is returned without a write check.
        return context.filesDir
    }

    /**
     * Dispara o download do APK em segundo plano.
     */
    internal suspend fun startBackgroundApkDownload(
        context: Context,
        cloudVersion: CloudAppVersion,
        deviceAbi: DeviceCpuAbi,
        apkUrl: String,
        forceCheck: Boolean = false
    ): Unit = withContext(Dispatchers.IO) {
        // The DownloadManager service only has to exist here, because the transfer itself uses
        // HttpURLConnection; if the service is missing, the state resets to Idle.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: run {
            _updateState.value = AppUpdateUiState.Idle
            return@withContext
        }

        // Sinaliza à UI o início do download
        _updateState.value = AppUpdateUiState.DownloadingInBackground(
            cloudVersion = cloudVersion,
            detectedAbi = deviceAbi,
            targetApkUrl = apkUrl,
            progressPercent = 1
        )

        // A transfer already in progress keeps writing the same part file and reports progress.
        if (!directDownloadRunning.compareAndSet(false, true)) return@withContext

        // State is already set to 1% before the atomic guard above, so a second caller refreshes
        // the UI while the running transfer goes on; this path must match the one the startup
        // check looks for.
        val storageDir = resolveWritableUpdateDir(context)
        val targetFile = File(storageDir, "dalrotix_update_${cloudVersion.versionCode}_${deviceAbi.abiTag}.apk")

        // Download direto via HTTP
        scope.launch {
            // The transfer runs in its own coroutine, so this function returns at once; the
            // finally releases the flag after success, failure or cancellation.
            try {
            val success = downloadApkDirectlyViaHttp(apkUrl, targetFile) { progress, recv, tot ->
                if (_updateState.value is AppUpdateUiState.DownloadingInBackground || _updateState.value is AppUpdateUiState.ReadyToInstall) {
                    // Progress overwrites only downloading or ready states, so an Idle set by
                    // dismissal is not undone; values are clamped to 1..99, so a callback
                    // reporting 0 still shows 1.
                    _updateState.value = AppUpdateUiState.DownloadingInBackground(
                        cloudVersion = cloudVersion,
                        detectedAbi = deviceAbi,
                        targetApkUrl = apkUrl,
                        progressPercent = progress.coerceIn(1, 99),
                        downloadedMb = recv,
                        totalMb = tot
                    )
                }
            }
            // A completed transfer must also pass the package and signer check before it is
            // offered.
            if (success && isApkSignedLikeInstalledApp(context, targetFile)) {
                // Download concluído - libera a instalação, unless the dialog was dismissed meanwhile
                if (_updateState.value is AppUpdateUiState.DownloadingInBackground) {
                    // Only DownloadingInBackground is promoted; if the user dismissed in the
                    // meantime, the file stays on disk and the next check finds it as a valid
                    // cached APK.
                    _updateState.value = AppUpdateUiState.ReadyToInstall(
                        cloudVersion = cloudVersion,
                        detectedAbi = deviceAbi,
                        apkFile = targetFile,
                        requiresUnknownSourcesPermission = !canInstallUnknownApps(context)
                    )
                }
            } else {
                // A finished file that fails the signer check is deleted here; a failed transfer
                // has already removed its part file.
                if (success) {
                    Log.w(TAG, "APK baixado não corresponde ao pacote ou à assinatura do app instalado: ${targetFile.absolutePath}")
                    try {
                        targetFile.delete()
                    } catch (_: Exception) {}
                }
                _updateState.value = AppUpdateUiState.Idle
            }
            } finally {
                // Released in finally, so a crash in the transfer cannot block every later
                // download.
                directDownloadRunning.set(false)
            }
        }
    }

    /**
     * Realiza o download do arquivo APK de forma nativa diretamente via conexão HTTP pura (HttpURLConnection),
     * seguindo até 8 redirecionamentos e gravando primeiro em um arquivo ".part".
     */
    internal fun downloadApkDirectlyViaHttp(
        apkUrl: String,
        destinationFile: File,
        onHttpError: (Int) -> Unit = {},
        onProgress: (Int, Float, Float) -> Unit
    ): Boolean {
        // Bytes go to a .part file next to the destination, so the final name is written only
        // after the whole body has been received.
        val partFile = File(destinationFile.parentFile, "${destinationFile.name}.part")
        var connection: HttpURLConnection? = null
        return try {
            // A stale part file is removed first; each transfer starts again from byte 0.
            if (partFile.exists()) partFile.delete()

            var currentUrlStr = apkUrl.trim()
            var redirectCount = 0

            // At most 8 redirects; each Location is resolved against the current URL, so relative
            // paths such as /files/app.apk also work.
            while (redirectCount < 8) {
                val url = URL(currentUrlStr)
                val conn = url.openConnection() as HttpURLConnection
                connection = conn
                conn.instanceFollowRedirects = false
                conn.connectTimeout = 15000 // 15 segundos
                conn.readTimeout = 30000    // 30 segundos
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 11; TV Box) DalroTixOTA/1.1")
                conn.setRequestProperty("Accept", "*/*")

                val responseCode = conn.responseCode
                if (responseCode in 301..308) {
                    val location = conn.getHeaderField("Location")
                    conn.disconnect()
                    if (!location.isNullOrBlank()) {
                        currentUrlStr = URL(url, location).toString()
                        redirectCount++
                        continue
                    }
                }
                break
            }

            if (connection == null) return false

            val httpCode = connection.responseCode
            // Any non-2xx final status is passed to onHttpError and ends the transfer before a
            // file is created.
            if (httpCode !in 200..299) {
                Log.w(TAG, "Download HTTP direto retornou código HTTP $httpCode para URL: $currentUrlStr")
                onHttpError(httpCode)
                connection.disconnect()
                return false
            }

            val totalSize = connection.contentLengthLong
            // An unknown length (-1) gives totalMb 0 and keeps progress at 0 for the whole
            // transfer.
            val totalMb = if (totalSize > 0) totalSize.toFloat() / (1024f * 1024f) else 0f

            connection.inputStream.buffered(8192).use { input ->
                FileOutputStream(partFile).use { output ->
                    val buffer = ByteArray(8192)
                    var totalRead: Long = 0
                    var lastProgress = -1
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalRead += bytesRead

                        val recvMb = totalRead.toFloat() / (1024f * 1024f)
                        // Example: 25 MB received of 50 MB gives 50. The value is capped at 99, so
                        // completion is reported only through the return value.
                        val prog = if (totalSize > 0) {
                            ((totalRead * 100) / totalSize).toInt().coerceIn(0, 99)
                        } else 0

                        // The callback fires only when the whole-number percent changes, about 100
                        // times at most, rather than once per 8 KB buffer; with an unknown size it
                        // fires once.
                        if (prog != lastProgress) {
                            lastProgress = prog
                            onProgress(prog, recvMb, totalMb)
                        }
                    }
                    output.flush()
                }
            }

            // Validar tamanho e renomear arquivo de partes para o definitivo
            if (partFile.exists() && partFile.length() >= 1_000_000L) {
                // The old destination is removed first, because how renameTo treats an existing
                // target depends on the platform.
                if (destinationFile.exists()) destinationFile.delete()
                if (partFile.renameTo(destinationFile)) {
                    // Sucesso total!
                } else {
                    // When the rename fails, copying and then deleting the part file gives the
                    // same end result.
                    partFile.copyTo(destinationFile, overwrite = true)
                    partFile.delete()
                }
                return destinationFile.exists() && destinationFile.length() > 1_000_000L
            } else {
                // A body under 1,000,000 bytes is treated as something other than an APK, such as
                // an error page, and discarded.
                partFile.delete()
                return false
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Falha no download HTTP direto (${e.javaClass.simpleName}): ${e.message}")
            // Any Throwable, including coroutine cancellation breaking the read, removes the
            // partial file.
            partFile.delete()
            return false
        } finally {
            // Runs on every path, including the early returns above, so the last connection is
            // always closed.
            connection?.disconnect()
        }
    }

    internal fun registerDownloadCompleteReceiver(
        context: Context,
        dm: DownloadManager,
        cloudVersion: CloudAppVersion,
        deviceAbi: DeviceCpuAbi,
        targetApkFile: File
    ) {
        // The receiver listens for every completed download and forwards only the broadcast whose
        // id equals activeDownloadId.
        if (receiverRegistered) return
        try {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
                    if (id != -1L && id == activeDownloadId) {
                        verifyDownloadSuccessAndNotifyUi(context, dm, id, cloudVersion, deviceAbi, targetApkFile)
                    }
                }
            }
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            // The flag is set only after registration succeeds, so a failed attempt can be retried
            // later.
            receiverRegistered = true
        } catch (e: Exception) {
            Log.w(TAG, "Aviso ao registrar BroadcastReceiver de download: ${e.message}")
        }
    }

    internal suspend fun monitorDownloadProgress(
        context: Context,
        dm: DownloadManager,
        downloadId: Long,
        cloudVersion: CloudAppVersion,
        deviceAbi: DeviceCpuAbi,
        targetApkFile: File,
        forceCheck: Boolean = false
    ) = withContext(Dispatchers.IO) {
        var isDownloading = true
        while (isDownloading) {
            // Polls every 800 ms until the job reports success or failure, or disappears from the
            // DownloadManager database.
            delay(800) // Polling de 800ms
            val query = DownloadManager.Query().setFilterById(downloadId)
            var cursor: Cursor? = null
            try {
                cursor = dm.query(query)
                if (cursor != null && cursor.moveToFirst()) {
                    val statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val dlStds = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                    val totalCol = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                    if (statusCol >= 0) {
                        val status = cursor.getInt(statusCol)
                        var recvMb = 0f
                        var totMb = 0f
                        var prog = 0

                        if (dlStds >= 0 && totalCol >= 0) {
                            val recv = cursor.getLong(dlStds).toFloat()
                            val tot = cursor.getLong(totalCol).toFloat()
                            if (tot > 0) {
                                // Example: 30 MB of 60 MB gives 50, clamped to 1..99; a total of 0
                                // or -1 leaves progress at 0 and the sizes at 0 MB.
                                prog = ((recv * 100) / tot).toInt().coerceIn(1, 99)
                                recvMb = recv / (1024f * 1024f)
                                totMb = tot / (1024f * 1024f)
                            }
                        }

                        when (status) {
                            DownloadManager.STATUS_PENDING,
                            DownloadManager.STATUS_RUNNING,
                            DownloadManager.STATUS_PAUSED -> {
                                // Mantém o estado de progresso na barrinha/tela
                                if (_updateState.value is AppUpdateUiState.DownloadingInBackground || _updateState.value is AppUpdateUiState.ReadyToInstall) {
                                    // Refreshes only downloading or ready states, so a dismissed
                                    // dialog is not reopened by polling.
                                    _updateState.value = AppUpdateUiState.DownloadingInBackground(
                                        cloudVersion = cloudVersion,
                                        detectedAbi = deviceAbi,
                                        targetApkUrl = selectArchitectureSpecificApkUrl(cloudVersion, deviceAbi),
                                        progressPercent = prog,
                                        downloadedMb = recvMb,
                                        totalMb = totMb
                                    )
                                }
                            }
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                isDownloading = false
                                // Success ends the loop, and the file is checked by
                                // verifyDownloadSuccessAndNotifyUi before it is offered.
                                verifyDownloadSuccessAndNotifyUi(context, dm, downloadId, cloudVersion, deviceAbi, targetApkFile)
                            }
                            DownloadManager.STATUS_FAILED -> {
                                isDownloading = false
                                Log.e(TAG, "Download do APK em segundo plano falhou no gerenciador do SO.")
                                // A failure reported by the system download service ends polling
                                // and returns the UI to Idle.
                                _updateState.value = AppUpdateUiState.Idle
                            }
                        }
                    }
                } else {
                    // Se a consulta falha, o DownloadManager sumiu sem concluir! Acionar o download direto via HTTP!
                    isDownloading = false
                    // A job that has disappeared falls back to the direct HTTP path with the same
                    // ABI-based URL choice.
                    scope.launch {
                        startBackgroundApkDownload(context, cloudVersion, deviceAbi, selectArchitectureSpecificApkUrl(cloudVersion, deviceAbi), forceCheck)
                    }
                }
            } catch (e: Exception) {
                // Query errors are only logged; the loop keeps polling after the next delay.
                Log.w(TAG, "Exceção em polling de download: ${e.message}")
            } finally {
                cursor?.close()
            }
        }
    }

    internal fun verifyDownloadSuccessAndNotifyUi(
        context: Context,
        dm: DownloadManager,
        downloadId: Long,
        cloudVersion: CloudAppVersion,
        deviceAbi: DeviceCpuAbi,
        targetApkFile: File
    ) {
        // Queries the job status again instead of trusting the broadcast; the APK is offered only
        // when the status is successful, the file exists and the signer check passes, and
        // otherwise the state is left unchanged.
        val query = DownloadManager.Query().setFilterById(downloadId)
        var cursor: Cursor? = null
        try {
            cursor = dm.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                if (statusCol >= 0 && cursor.getInt(statusCol) == DownloadManager.STATUS_SUCCESSFUL) {
                    if (targetApkFile.exists() && isApkSignedLikeInstalledApp(context, targetApkFile)) {
                        // These codes are read only for the log line; offering the file does not
                        // depend on them.
                        val apkInternalCode = getApkArchiveVersionCode(context, targetApkFile)
                        val installedCode = getInstalledVersionCode(context)
                        Log.i(TAG, "Download do APK concluído: ${targetApkFile.absolutePath} (APK internal code=$apkInternalCode, installed=$installedCode, cloud=${cloudVersion.versionCode})")

                        _updateState.value = AppUpdateUiState.ReadyToInstall(
                            cloudVersion = cloudVersion,
                            detectedAbi = deviceAbi,
                            apkFile = targetApkFile,
                            requiresUnknownSourcesPermission = !canInstallUnknownApps(context)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao confirmar APK baixado: ${e.message}")
        } finally {
            cursor?.close()
        }
    }

    /**
     * Consulta se a permissão do usuário para instalar pacotes externos está habilitada.
     */
    fun canInstallUnknownApps(context: Context): Boolean {
        // canRequestPackageInstalls exists from Android 8.0; earlier releases, and any error from
        // that call, count as permission granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.packageManager.canRequestPackageInstalls()
            } catch (_: Throwable) {
                true
            }
        } else true
    }

    /**
     * Dispara o instalador nativo do Android para processar a migração para a nova versão.
     */
    fun triggerApkInstallation(context: Context, apkFile: File) {
        // A missing file returns to Idle, so the UI does not keep offering an install that cannot
        // start.
        if (!apkFile.exists()) {
            Log.e(TAG, "Arquivo APK não encontrado para instalação: ${apkFile.absolutePath}")
            _updateState.value = AppUpdateUiState.Idle
            return
        }

        // The file is checked again at install time, because it is read from disk and may have
        // changed since it was offered; a mismatch deletes it.
        if (!isApkSignedLikeInstalledApp(context, apkFile)) {
            Log.e(TAG, "APK não corresponde ao pacote ou à assinatura do app instalado: ${apkFile.absolutePath}")
            try {
                apkFile.delete()
            } catch (_: Exception) {}
            pendingApkFileAfterPermission = null
            _updateState.value = AppUpdateUiState.Idle
            return
        }

        // Without permission, the file is kept and settings are opened; the install resumes from
        // onActivityResumed once the user grants permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallUnknownApps(context)) {
            pendingApkFileAfterPermission = apkFile
            try {
                // Tenta primeiro a tela de fontes desconhecidas específica do app; se falhar, as configurações de segurança
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"))
                // NEW_TASK is required when starting an activity from a non-Activity context such
                // as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return
            } catch (e: Exception) {
                Log.w(TAG, "ACTION_MANAGE_UNKNOWN_APP_SOURCES específico indisponível na TV Box, tentando SECURITY_SETTINGS: ${e.message}")
                try {
                    val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // If both settings screens fail to open, execution falls through and the
                    // installer is started anyway.
                    return
                } catch (_: Exception) {}
            }
        }

        // Se o APK baixado não é mais novo que o instalado, marca a versão da nuvem como instalada antes do prompt.
        val currentState = _updateState.value
        // When the archive's code is not above the installed one, the cloud code is recorded as
        // installed, so later silent checks stop offering it; for example, archive 125 with
        // installed 125 is recorded.
        if (currentState is AppUpdateUiState.ReadyToInstall) {
            val apkInternalCode = getApkArchiveVersionCode(context, apkFile)
            val installedCode = getInstalledVersionCode(context)
            if (apkInternalCode != null && apkInternalCode <= installedCode) {
                val safeUrl = selectArchitectureSpecificApkUrl(currentState.cloudVersion, currentState.detectedAbi)
                markCloudVersionAsInstalled(context, currentState.cloudVersion.versionCode, safeUrl)
            }
        }

        try {
            val contentUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}${FILE_PROVIDER_AUTHORITY_SUFFIX}",
                apkFile
            )
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contentUri, "application/vnd.android.package-archive")
                // The read grant lets the package installer open this app's content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // The pending file and the dialog are cleared before launching; if the launch fails,
            // it is only logged and the state stays Idle.
            pendingApkFileAfterPermission = null
            _updateState.value = AppUpdateUiState.Idle // Fecha a dialog do DalroTix
            context.startActivity(installIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao abrir instalador de pacotes do Android: ${e.message}", e)
        }
    }

    /**
     * Resolve o fluxo quando o usuário retorna da tela de configurações do sistema para a nossa Activity.
     */
    fun onActivityResumed(context: Context) {
        val currentState = _updateState.value
        // Once the user has granted permission, ReadyToInstall is copied with the flag cleared, so
        // the UI shows a direct install button.
        if (currentState is AppUpdateUiState.ReadyToInstall) {
            val hasPermission = canInstallUnknownApps(context)
            if (currentState.requiresUnknownSourcesPermission && hasPermission) {
                _updateState.value = currentState.copy(requiresUnknownSourcesPermission = false)
            }
        }

        // Se o usuário acabou de habilitar o Unknown Sources e ainda existe a solicitação pendente de instalação...
        val pending = pendingApkFileAfterPermission
        // A waiting install resumes first and returns, skipping the automatic check on this
        // resume.
        if (pending != null && canInstallUnknownApps(context)) {
            pendingApkFileAfterPermission = null
            triggerApkInstallation(context, pending)
            return
        }

        // Auto-check sob foreground para captura de atualizações em TV Boxes instáveis
        val now = System.currentTimeMillis()
        // Automatic checks run only from Idle, either when no check has finished yet or when more
        // than 180,000 ms (three minutes) have passed since the last one.
        if (currentState is AppUpdateUiState.Idle) {
            if (lastSuccessfulCheckMs == 0L || (now - lastSuccessfulCheckMs) > 0 * 0 + 180000L) { // 3 minutos de intervalo
                checkAndPrepareUpdateOnStartup(context, false)
            }
        }
    }

    fun dismissUpdateDialog(context: Context? = null) {
        val currentState = _updateState.value
        // Only a ready APK's version code is remembered, so later silent checks stay quiet about
        // it. Dismissing during a download just resets the UI: the running transfer continues but
        // is not promoted to ready.
        if (context != null && currentState is AppUpdateUiState.ReadyToInstall) {
            try {
                val prefs = context.getSharedPreferences(OTA_PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit()
                    .putInt(KEY_DISMISSED_CLOUD_CODE, currentState.cloudVersion.versionCode)
                    .apply()
            } catch (_: Exception) {}
        }
        _updateState.value = AppUpdateUiState.Idle
    }
}
