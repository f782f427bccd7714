/*
 * Manages Supabase sign-in and the account data cached on the device. The client is built lazily
 * and keeps its session only in memory, with no loading from storage and no automatic refresh.
 * What must outlive a restart is written to two private SharedPreferences files: tokens and saved
 * credentials in one, and user id, profile fields, guest flag and cached access in the other.
 * Sign-in, restore and sign-out are delegated to top-level functions of the same package.
 * syncProfileAccessFromSupabase reads the profile row over REST and stores expiry and premium, and
 * access checks compare that cached expiry with the clock.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import com.dalrotix.app.BuildConfig
import com.dalrotix.app.ui.screens.restoreSessionIfNeeded as restoreSavedSession
import com.dalrotix.app.ui.screens.signInWithWhatsApp as signInWithWhatsAppNumber
import com.dalrotix.app.ui.screens.signOut as signOutAndClear
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.MemoryCodeVerifierCache
import io.github.jan.supabase.gotrue.MemorySessionManager
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.user.UserInfo
import io.ktor.client.engine.okhttp.OkHttp
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONArray
import org.json.JSONObject

/**
 * Supabase sign-in and the locally cached account state. The session lives in the client's
 * memory; what survives a restart (refresh token, saved credentials, cached profile and access)
 * is kept in the app's own preferences.
 */
object SupabaseAuthManager {
    private const val AUTH_PREFS = "dalrotix_auth_prefs"
    private const val SECURE_PREFS = "dalrotix_secure_prefs"

    /**
     * Built on first access, so the first read of currentUser or an access token creates the
     * client.
     */
    val client: SupabaseClient by lazy {
        createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_KEY) {
            httpEngine = OkHttp.create()
            install(Auth) {
                // Sessions are restored by restoreSessionIfNeeded from the app's preferences
                autoLoadFromStorage = false
                // With no auto-refresh the access token is not renewed in the background; the
                // stored refresh token is what a later restore can use.
                alwaysAutoRefresh = false
                // Memory-only managers mean the library writes nothing to disk, so the session is
                // gone after the process dies.
                sessionManager = MemorySessionManager()
                codeVerifierCache = MemoryCodeVerifierCache()
            }
        }
    }

    /**
     * runCatching turns any failure, including one while building the client, into no user.
     */
    val currentUser: UserInfo?
        get() = runCatching { client.auth.currentUserOrNull() }.getOrNull()

    /**
     * The top-level functions are imported under aliases because they share these members' names;
     * an unqualified call inside the object would resolve to the member itself and recurse.
     */
    suspend fun restoreSessionIfNeeded(context: Context): Boolean = restoreSavedSession(context)

    suspend fun signInWithWhatsApp(whatsappInput: String, context: Context, passwordInput: String): Result<UserInfo?> =
        signInWithWhatsAppNumber(whatsappInput, context, passwordInput)

    suspend fun signOut(context: Context) = signOutAndClear(context)

    /** Plain preferences: the Android Keystore behind encrypted ones is not always available. */
    fun getSecurePrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE)

    private fun authPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)

    /** The login e-mail behind a WhatsApp number (the same one the free trial signs up with). */
    fun toInternalEmail(whatsapp: String): String = whatsapp.filter { it.isDigit() } + "@trial.example"

    /**
     * Either a cached user id or a stored refresh token is enough to count as a saved session.
     */
    fun hasPersistedSession(context: Context): Boolean =
        getCachedUserId(context).isNotBlank() ||
            !getSecurePrefs(context).getString("cached_refresh_token", null).isNullOrBlank()

    /**
     * False until setGuestMode stores true.
     */
    fun isGuestMode(context: Context): Boolean = authPrefs(context).getBoolean("guest_mode", false)

    fun setGuestMode(context: Context, enabled: Boolean) {
        authPrefs(context).edit().putBoolean("guest_mode", enabled).apply()
    }

    /** Stores the signed-in user, the session's tokens and, when given, the credentials used. */
    fun persistAuthenticatedSession(
        context: Context,
        user: UserInfo,
        email: String? = null,
        password: String? = null,
        name: String? = null,
        whatsapp: String? = null,
    ) {
        // runCatching covers metadata values that are not JSON primitives, whose jsonPrimitive
        // access throws, and gives null for them.
        val meta = user.userMetadata
        fun metaString(key: String) = runCatching { meta?.get(key)?.jsonPrimitive?.content }.getOrNull()
        authPrefs(context).edit().apply {
            // The user id is always written; the other fields are written only when some source
            // gives a value, so earlier cached values otherwise stay. The name prefers the
            // argument, then the "name" and "full_name" metadata.
            putString("cached_user_id", user.id)
            (user.email ?: email)?.let { putString("cached_email", it) }
            (name ?: metaString("name") ?: metaString("full_name"))?.let { putString("cached_user_name", it) }
            (whatsapp ?: metaString("whatsapp"))?.let { putString("cached_whatsapp", it) }
            metaString("cpf")?.let { putString("cached_cpf", it) }
        }.apply()
        // When there is no session, the stored tokens keep their previous values.
        val session = runCatching { client.auth.currentSessionOrNull() }.getOrNull()
        getSecurePrefs(context).edit().apply {
            session?.let {
                putString("cached_access_token", it.accessToken)
                putString("cached_refresh_token", it.refreshToken)
            }
            if (!email.isNullOrBlank() && !password.isNullOrBlank()) {
                putString("saved_auth_email", email)
                putString("saved_auth_pwd", password)
            }
        }.apply()
    }

    /** Refreshes the cached access (expiry, premium) from the user's profile row, else its metadata. */
    suspend fun syncProfileAccessFromSupabase(context: Context, user: UserInfo? = currentUser) {
        // Without a user the cache is left unchanged.
        val userId = user?.id ?: return
        // The network call runs on the IO dispatcher; the token may be empty, and fetchProfileRow
        // then sends the API key instead.
        val row = withContext(Dispatchers.IO) { fetchProfileRow(userId, getEffectiveAccessToken(context)) }
        val meta = user.userMetadata
        fun metaString(key: String) = runCatching { meta?.get(key)?.jsonPrimitive?.content }.getOrNull()
        // Expiry order: the row's vip_expires_at, skipping a blank value or the text "null" that
        // optString gives for a JSON null, then the vip_expires_at, trial_ends_at and
        // expiration_date metadata; with none of them the function returns without saving
        // anything.
        val expires = row?.optString("vip_expires_at")?.takeIf { it.isNotBlank() && it != "null" }
            ?: metaString("vip_expires_at") ?: metaString("trial_ends_at") ?: metaString("expiration_date")
            ?: return
        // The row decides when it has an is_premium column; otherwise toBoolean on the metadata
        // text is true only for "true" in any case, and false for null.
        val premium = if (row != null && row.has("is_premium")) row.optBoolean("is_premium") else metaString("is_premium").toBoolean()
        saveCachedAccess(context, expires, premium)
    }

    /** The user's row of the profiles table, or null when it can't be read. */
    internal fun fetchProfileRow(userId: String, accessToken: String): JSONObject? = try {
        // A PostgREST query matching the row whose id equals the encoded user id.
        val url = "${BuildConfig.SUPABASE_URL}/rest/v1/profiles?id=eq.${URLEncoder.encode(userId, "UTF-8")}&select=*"
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connect and read each give up after 8 seconds, and the timeout is caught below as a null
        // result.
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.setRequestProperty("apikey", BuildConfig.SUPABASE_KEY)
        connection.setRequestProperty("Authorization", "Bearer " + accessToken.ifBlank { BuildConfig.SUPABASE_KEY })
        connection.setRequestProperty("Accept", "application/json")
        // Any non-2xx status gives null; a 2xx with an empty array also gives null, and otherwise
        // the first row is returned.
        if (connection.responseCode in 200..299) {
            val rows = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            if (rows.length() > 0) rows.getJSONObject(0) else null
        } else {
            null
        }
    } catch (e: Exception) {
        // Any exception, from network or JSON parsing, gives null.
        null
    }

    /**
     * The client's live token wins, then the cached one, then an empty string.
     */
    fun getEffectiveAccessToken(context: Context?): String =
        runCatching { client.auth.currentAccessTokenOrNull() }.getOrNull()
            ?: context?.let { getSecurePrefs(it).getString("cached_access_token", null) }
            ?: ""

    fun saveCachedAccess(context: Context, expiresIso: String, isPremium: Boolean) {
        authPrefs(context).edit().apply {
            putString("cached_expires_iso", expiresIso)
            putBoolean("cached_is_premium", isPremium)
            // was_ever_premium is only ever set to true here, never cleared.
            if (isPremium) putBoolean("was_ever_premium", true)
        }.apply()
    }

    /**
     * Each getter returns an empty string when the key was never stored.
     */
    fun getCachedUserId(context: Context): String = authPrefs(context).getString("cached_user_id", null) ?: ""
    fun getCachedUserName(context: Context): String = authPrefs(context).getString("cached_user_name", null) ?: ""
    fun getCachedWhatsapp(context: Context): String = authPrefs(context).getString("cached_whatsapp", null) ?: ""
    fun getCachedEmail(context: Context): String = authPrefs(context).getString("cached_email", null) ?: ""
    fun getCachedCpf(context: Context): String = authPrefs(context).getString("cached_cpf", null) ?: ""
    fun getCachedExpiresIso(context: Context): String = authPrefs(context).getString("cached_expires_iso", null) ?: ""

    /**
     * A missing or unparsable expiry counts as 0, so access is then inactive.
     */
    private fun cachedAccessActive(context: Context): Boolean =
        (parseIsoTimestampMillis(getCachedExpiresIso(context)) ?: 0L) > System.currentTimeMillis()

    /** A paid account whose cached expiry is still ahead. */
    fun isCachedPremium(context: Context): Boolean =
        authPrefs(context).getBoolean("cached_is_premium", false) && cachedAccessActive(context)

    /** Trial or paid access whose cached expiry is still ahead. */
    fun hasActiveAccess(context: Context): Boolean = cachedAccessActive(context)

    fun formatIsoUtc(epochMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(epochMillis))

    /**
     * Groups 1 to 3 are the date, 4 and 5 hour and minute, 6 seconds, 7 the fraction and 8 the
     * zone; time and zone are optional.
     */
    private val isoTimestamp =
        Regex("""(\d{4})-(\d{2})-(\d{2})(?:[T ](\d{2}):(\d{2})(?::(\d{2})(?:\.(\d+))?)?)?\s*(Z|[+-]\d{2}(?::?\d{2})?)?""")

    /** Milliseconds of an ISO-8601 timestamp (a missing zone counts as UTC), or null. */
    fun parseIsoTimestampMillis(iso: String?): Long? {
        // matchEntire needs the whole trimmed text to match; null input or any other text gives
        // null, and unmatched groups read as empty strings.
        val g = isoTimestamp.matchEntire(iso?.trim() ?: return null)?.groupValues ?: return null
        // "Z" and a missing zone both give the id "GMT", which is UTC; "+03:00", "+0300" and "+03"
        // become GMT offsets that TimeZone accepts.
        val zone = TimeZone.getTimeZone("GMT" + g[8].removePrefix("Z"))
        val calendar = Calendar.getInstance(zone).apply {
            // clear() drops the current time that getInstance filled in, so fields left unset are
            // 0; the month is reduced by one because Calendar months count from 0.
            clear()
            set(g[1].toInt(), g[2].toInt() - 1, g[3].toInt(), g[4].toIntOrNull() ?: 0, g[5].toIntOrNull() ?: 0, g[6].toIntOrNull() ?: 0)
        }
        // The fraction is cut or padded to three digits: ".5" adds 500 ms, ".123456" adds 123 ms,
        // and no fraction adds 0.
        return calendar.timeInMillis + (g[7].take(3).padEnd(3, '0').toIntOrNull() ?: 0)
    }
}
