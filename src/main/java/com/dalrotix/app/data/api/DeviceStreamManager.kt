/*
 * Identifies this device to a remote media service and asks it for permission to stream, using
 * blocking OkHttp calls run on Dispatchers.IO. Each network call sends the user id and the device
 * id from getDeviceId, which is cached in SharedPreferences. A cached role in a second preferences
 * file lets isAdminAccount bypass the session check, and registerDevice and checkDeviceSession
 * both write "admin" there when the server reports is_admin. Streaming runs as startStream, then
 * repeated sendHeartbeat calls, then stopStream, with startStream's session id passed on as
 * stream_id. Server errors and exceptions in checkDeviceSession and startStream are returned as
 * success.
 */
package com.dalrotix.app.data.api

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * A singleton, so the registration throttle fields at the bottom are shared by every caller in the
 * process.
 */
object DeviceStreamManager {
    private const val TAG = "DeviceStreamManager"
    /**
     * Holds the device id under KEY_DEVICE_UUID; roles live in the separate file below.
     */
    private const val PREFS_NAME = "dalrotix_device_prefs"
    private const val AUTH_PREFS_NAME = "dalrotix_auth_prefs"
    private const val KEY_DEVICE_UUID = "device_uuid"
    /**
     * Read by isAdminAccount when no explicit role is given, and set to "admin" after a server
     * response with is_admin true.
     */
    private const val KEY_CACHED_ROLE = "cached_user_role"

    /**
     * One client is reused by every request, with a 10 second limit for each of connect, write and
     * read.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Strips any trailing slash and falls back to the same host when the result is blank or
     * anything throws; every endpoint path is appended to this.
     */
    private fun getBaseUrl(): String {
        return try {
            "https://media-service.example".trimEnd('/').ifBlank { "https://media-service.example" }
        } catch (_: Throwable) {
            "https://media-service.example"
        }
    }

    /**
     * Identifica se a conta do usuário logado corresponde ao perfil 'admin' ou nome de acesso administrador
     */
    fun isAdminAccount(context: Context, explicitRole: String? = null): Boolean {
        // A non-null explicitRole is used even when empty, so the cache is read only for null; an
        // empty explicit role gives false.
        var roleToCheck = explicitRole
        if (roleToCheck == null) {
            val authPrefs = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            roleToCheck = authPrefs.getString(KEY_CACHED_ROLE, null) ?: ""
        }
        // Locale.ROOT keeps lowercasing independent of the device language; for example "
        // Administrador " becomes "administrador" and matches.
        val normalized = roleToCheck.lowercase(Locale.ROOT).trim()
        return normalized == "admin" || normalized == "administrador"
    }

    /**
     * Obtém um identificador persistente baseado no ANDROID_ID do Android.
     */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (_: Throwable) {
            null
        }
        
        // Usa o ANDROID_ID real como o identificador principal de hardware
        if (!androidId.isNullOrBlank() && androidId != "9774d56d682e549c") {
            val formatted = "android_${androidId.lowercase(Locale.ROOT).trim()}"
            prefs.edit().putString(KEY_DEVICE_UUID, formatted).apply()
            return formatted
        }
        
        // Reached only when ANDROID_ID is unusable; returns whatever id was stored before, which
        // may be an earlier android_ id.
        val existingUuid = prefs.getString(KEY_DEVICE_UUID, null)
        if (!existingUuid.isNullOrBlank()) {
            return existingUuid
        }
        
        // Fallback usando combinação de parâmetros de hardware (Build params)
        val buildParams = listOf(
            Build.BOARD,
            Build.BRAND,
            Build.DEVICE,
            Build.HARDWARE,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.PRODUCT
        ).joinToString("|")
        // nameUUIDFromBytes is deterministic, so the same Build values give the same id after a
        // reinstall, and devices with identical Build values get the same id.
        val hwUuid = UUID.nameUUIDFromBytes(buildParams.toByteArray(Charsets.UTF_8)).toString()
        val finalId = "android_hw_$hwUuid"
        
        prefs.edit().putString(KEY_DEVICE_UUID, finalId).apply()
        return finalId
    }

    /**
     * Obtém o nome amigável do dispositivo
     */
    fun getDeviceName(): String {
        // Capitalises only the first character, e.g. "samsung" becomes "Samsung".
        val manufacturer = (Build.MANUFACTURER ?: "").replaceFirstChar { 
            if (it.isLowerCase()) it.titlecase() else it.toString() 
        }
        val model = Build.MODEL ?: ""
        // Avoids repeating the brand: "Google" with model "Pixel 7" gives "Google Pixel 7", but
        // model "Samsung Galaxy" is returned alone. An empty manufacturer always matches, so the
        // model is returned as is.
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            model
        } else {
            "$manufacturer $model".trim().ifEmpty { "Dispositivo Android" }
        }
    }

    /**
     * Registra o dispositivo atual na nuvem, marcando seu tipo de dispositivo nativo (android)
     */
    suspend fun registerDevice(context: Context, userId: String, userRole: String? = null): Result<Boolean> = withContext(Dispatchers.IO) {
        // A blank user is reported as registered without any request and without touching the
        // throttle.
        if (userId.isBlank()) {
            return@withContext Result.success(true)
        }

        val deviceId = getDeviceId(context)
        val lockKey = "$userId:$deviceId"
        val nowMillis = System.currentTimeMillis()

        // Cache local: evita registrar repetidamente em curto intervalo
        if (lastRegisteredKey == lockKey && nowMillis - lastRegisteredAtMillis < 30_000L) {
            return@withContext Result.success(true)
        }

        val deviceName = getDeviceName()
        val isActuallyAdmin = isAdminAccount(context, userRole)

        val url = "${getBaseUrl()}/api/devices/register"
        try {
            val json = JSONObject().apply {
                put("user_id", userId)
                put("device_id", deviceId)
                put("device_name", deviceName)
                put("device_type", "android")
                // Sends "admin" whenever isAdminAccount passes, e.g. userRole "Administrador";
                // otherwise the given role unchanged, or "user" for null.
                put("role", if (isActuallyAdmin) "admin" else (userRole ?: "user"))
            }
            val requestBody = json.toString().toRequestBody(JSON_MEDIA_TYPE)
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val response = httpClient.newCall(request).execute()
            val bodyStr = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // The throttle is armed only on success and uses the time taken before the
                // request, so the 30 s window starts before the network delay.
                lastRegisteredKey = lockKey
                lastRegisteredAtMillis = nowMillis
                // Atualiza papel de admin no cache local caso a resposta indique administrador
                try {
                    // A body that is not JSON is ignored. is_admin false never clears a cached
                    // admin role.
                    val resJson = JSONObject(bodyStr)
                    val isAdmin = resJson.optBoolean("is_admin", false)
                    if (isAdmin) {
                        val authPrefs = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
                        authPrefs.edit().putString(KEY_CACHED_ROLE, "admin").apply()
                    }
                } catch (_: Throwable) {}
                
                Log.d(TAG, "Sessão de dispositivo Android sincronizada com ANDROID_ID: $deviceId")
                Result.success(true)
            } else {
                Log.w(TAG, "Falha ao registrar dispositivo HTTP ${response.code}: $bodyStr")
                // The failure message carries the status code and raw body for the caller.
                Result.failure(Exception("HTTP ${response.code}: $bodyStr"))
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Erro de rede ao registrar dispositivo: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Verifica se a sessão atual do ANDROID_ID ainda é válida em tempo real.
     */
    suspend fun checkDeviceSession(context: Context, userId: String, userRole: String? = null): Result<Boolean> = withContext(Dispatchers.IO) {
        if (userId.isBlank()) {
            return@withContext Result.success(true)
        }

        // Admins are never checked against the server and always get true.
        if (isAdminAccount(context, userRole)) {
            return@withContext Result.success(true)
        }

        val deviceId = getDeviceId(context)
        // Both query values are URL-encoded, so ids containing & or = cannot break the query.
        val url = "${getBaseUrl()}/api/devices/check?user_id=${URLEncoder.encode(userId, "UTF-8")}&device_id=${URLEncoder.encode(deviceId, "UTF-8")}"
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = httpClient.newCall(request).execute()
            val bodyStr = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // A non-JSON body throws here and ends in the catch below, which returns true.
                val json = JSONObject(bodyStr)
                val isAdmin = json.optBoolean("is_admin", false)
                if (isAdmin) {
                    val authPrefs = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
                    authPrefs.edit().putString(KEY_CACHED_ROLE, "admin").apply()
                    // is_admin takes precedence over valid and also updates the cached role.
                    return@withContext Result.success(true)
                }
                // A missing "valid" counts as true, so only an explicit false ends the session.
                val valid = json.optBoolean("valid", true)
                Result.success(valid)
            } else {
                // Fail-open: erro de servidor mantém a sessão válida
                Result.success(true)
            }
        } catch (_: Throwable) {
            Result.success(true)
        }
    }

    /**
     * Inicia (pede aprovação para) um streaming respeitando o limite de telas simultâneas.
     */
    suspend fun startStream(context: Context, userId: String, title: String): Result<String> = withContext(Dispatchers.IO) {
        // Used when a 403 body is not JSON or lacks "error".
        val blockedMessage = "Limite de 2 telas simultâneas atingido. Pause a reprodução em outro dispositivo para assistir aqui."
        if (userId.isBlank()) {
            // Guests get a local time-based id and never contact the server.
            return@withContext Result.success("guest_session_${System.currentTimeMillis()}")
        }

        val deviceId = getDeviceId(context)
        val url = "${getBaseUrl()}/api/streams/start"
        try {
            val json = JSONObject().apply {
                put("user_id", userId)
                put("device_id", deviceId)
                // The title is cut to its first 100 characters.
                put("title", title.take(100))
            }
            val requestBody = json.toString().toRequestBody(JSON_MEDIA_TYPE)
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val response = httpClient.newCall(request).execute()
            val bodyStr = response.body?.string().orEmpty()
            // 403 is the only status that produces a failure, so it is tested before isSuccessful.
            if (response.code == 403) {
                val errorMsg = try {
                    JSONObject(bodyStr).optString("error", blockedMessage)
                } catch (_: Throwable) {
                    blockedMessage
                }
                return@withContext Result.failure(Exception(errorMsg))
            }
            
            if (response.isSuccessful) {
                val sessionId = try {
                    // A successful response without sessionId still yields a local
                    // "session_<millis>" id.
                    JSONObject(bodyStr).optString("sessionId", "session_${System.currentTimeMillis()}")
                } catch (_: Throwable) {
                    "session_${System.currentTimeMillis()}"
                }
                Result.success(sessionId)
            } else {
                // Lenient (Fail-open) para erro de servidor que não seja limite de conexão
                Log.w(TAG, "Aviso na verificação de streams HTTP ${response.code}: $bodyStr")
                // Any other non-2xx status is allowed; the "session_fallback_" prefix tells
                // callers the server did not issue the id.
                Result.success("session_fallback_${System.currentTimeMillis()}")
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Erro ao contatar API de streams, liberando offline: ${e.message}")
            // Network errors are also allowed, marked with the "session_offline_" prefix.
            Result.success("session_offline_${System.currentTimeMillis()}")
        }
    }

    /**
     * Mantém a sessão de streaming ativa sincronizando a conexão no servidor.
     */
    suspend fun sendHeartbeat(context: Context, userId: String, sessionId: String? = null): Boolean = withContext(Dispatchers.IO) {
        // Returns true for guests so their playback loop needs no special case.
        if (userId.isBlank()) return@withContext true
        val deviceId = getDeviceId(context)
        val url = "${getBaseUrl()}/api/streams/heartbeat"
        try {
            val requestBody = JSONObject().apply {
                put("user_id", userId)
                put("device_id", deviceId)
                // stream_id is omitted for a null or blank session id, so the server sees only
                // user and device.
                if (!sessionId.isNullOrBlank()) put("stream_id", sessionId)
            }.toString().toRequestBody(JSON_MEDIA_TYPE)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // use closes the response; only a 2xx status gives true, and any exception gives
            // false.
            httpClient.newCall(request).execute().use { it.isSuccessful }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Informa o fim da reprodução do streaming na API para aliviar o contador de telas simultâneas.
     */
    suspend fun stopStream(context: Context, userId: String, sessionId: String? = null): Boolean = withContext(Dispatchers.IO) {
        // Mirrors sendHeartbeat: guests get true, and stream_id is sent only when non-blank.
        if (userId.isBlank()) return@withContext true
        val deviceId = getDeviceId(context)
        val url = "${getBaseUrl()}/api/streams/stop"
        try {
            val requestBody = JSONObject().apply {
                put("user_id", userId)
                put("device_id", deviceId)
                if (!sessionId.isNullOrBlank()) put("stream_id", sessionId)
            }.toString().toRequestBody(JSON_MEDIA_TYPE)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // The result reports only the HTTP status; callers get false on errors and exceptions
            // alike.
            httpClient.newCall(request).execute().use { it.isSuccessful }
        } catch (_: Throwable) {
            false
        }
    }

    // Controle para evitar chamadas de registro repetidas em menos de 30 segundos
    @Volatile
    private var lastRegisteredKey: String = ""
    /**
     * Both fields start empty or zero. A lock key always contains a colon, so the empty key never
     * matches and the first registration is always sent.
     */
    @Volatile
    private var lastRegisteredAtMillis: Long = 0L
}
