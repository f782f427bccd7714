/*
 * Asks the backend's device_trials REST table whether this device's persistent id already has a
 * row. No row means a trial may start; a row means access is refused and the row's trial_ends_at
 * is returned. Network and HTTP failures come back as a failed Result instead of being thrown.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.BuildConfig
import com.dalrotix.app.util.DeviceIdentifierManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Whether this device may start a free trial; trialEndsAt is the end of a trial it already had. */
data class TrialAccessResponse(
    val hasAccess: Boolean,
    val message: String = "",
    val trialEndsAt: String? = null,
)

/** One free trial per device: a device already in device_trials gets no new one. */
class TrialRepository(private val context: Context) {
    suspend fun validateAccess(): Result<TrialAccessResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val deviceId = DeviceIdentifierManager.getPersistentDeviceId(context)
            // The id is URL-encoded so it reaches the eq filter intact, and only trial_ends_at is
            // selected.
            val url = "${BuildConfig.SUPABASE_URL}/rest/v1/device_trials" +
                "?device_id=eq.${URLEncoder.encode(deviceId, "UTF-8")}&select=trial_ends_at"
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("apikey", BuildConfig.SUPABASE_KEY)
            connection.setRequestProperty("Authorization", "Bearer ${BuildConfig.SUPABASE_KEY}")
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            // Any status outside 2xx becomes an IOException, which runCatching turns into
            // Result.failure.
            if (code !in 200..299) throw IOException("device_trials HTTP $code")
            val rows = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            if (rows.length() == 0) {
                TrialAccessResponse(hasAccess = true)
            } else {
                // Only the first matching row is read.
                TrialAccessResponse(hasAccess = false, trialEndsAt = rows.getJSONObject(0).optString("trial_ends_at"))
            }
        }
    }
}
