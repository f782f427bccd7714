/*
 * Signs up a trial account whose login e-mail is built from the digits of a WhatsApp number, then
 * stores the session and profile data on the device and server. Control runs in a fixed order: a
 * device access check can end the run early, then sign-up, a fallback sign-in, local persistence,
 * two best-effort REST upserts and a local cache of the trial end date. The trial end date chosen
 * up front is reused in the account metadata, both uploads and the cache, so all of them agree.
 * Any uncaught exception becomes a failed Result instead of propagating.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.data.repository.TrialRepository
import com.dalrotix.app.util.DeviceIdentifierManager

import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.user.UserInfo

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import org.json.JSONObject

private const val PUBLISHABLE_KEY = "YOUR_SUPABASE_PUBLISHABLE_KEY"

/**
 * Registers a free trial account keyed by the user's WhatsApp number and records
 * the trial for this device. Returns the signed-in user, or a failure when the
 * device already used its trial.
 */
internal class RegisterFreeTrialWithWhatsAppBlock(
    private val whatsappInput: String,
    private val nameInput: String,
    private val context: Context,
    private val passwordInput: String
) : suspend (CoroutineScope) -> Result<UserInfo?> {

    override suspend fun invoke(scope: CoroutineScope): Result<UserInfo?> {
        return try {
            // Keeps digits only, so "+55 (11) 98765-4321" becomes "5511987654321", the same value
            // used in the e-mail, metadata and uploads.
            val whatsapp = whatsappInput.filter { it.isDigit() }
            // The WhatsApp number doubles as the login e-mail's local part
            val loginEmail = "$whatsapp@trial.example"
            // A blank name falls back to the last four digits, e.g. "Cliente 4321" for the number
            // above.
            val name = nameInput.trim().ifBlank { "Cliente " + whatsapp.takeLast(4) }
            val deviceId = DeviceIdentifierManager.getPersistentDeviceId(context)
            val platform = DeviceIdentifierManager.getPlatformType(context)
            // A failed validation Result is not treated as a denial; registration continues with
            // the default end date.
            val validation = TrialRepository(context).validateAccess()

            // Two days from now, unless the server reports its own end date
            var trialEndsAt = SupabaseAuthManager.formatIsoUtc(System.currentTimeMillis() + 172800000L)
            if (validation.isSuccess) {
                val response = validation.getOrNull()
                // Only an explicit no-access response stops registration; a null response falls
                // through to sign-up.
                if (response != null && !response.hasAccess) {
                    // A server message takes priority; the built-in text is used only when it is
                    // blank.
                    val message = response.message.ifBlank {
                        "O teste gr\u00e1tis de 2 dias j\u00e1 foi utilizado neste aparelho. Assine o plano VIP para continuar assistindo."
                    }
                    return Result.failure(Exception(message))
                }
                if (response != null && !response.trialEndsAt.isNullOrBlank()) {
                    trialEndsAt = response.trialEndsAt
                    SupabaseAuthManager.parseIsoTimestampMillis(response.trialEndsAt)
                }
            }

            // Errors thrown here, such as an already-registered e-mail, reach the outer catch and
            // return as a failed Result.
            SupabaseAuthManager.client.auth.signUpWith(Email) {
                email = loginEmail
                password = passwordInput
                data = buildJsonObject {
                    put("name", name)
                    put("full_name", name)
                    put("whatsapp", whatsapp)
                    put("is_premium", false)
                    put("is_trial", true)
                    put("vip_expires_at", trialEndsAt)
                    put("expiration_date", trialEndsAt)
                }
            }

            // Sign-up may not open a session by itself; a failed login is ignored
            if (SupabaseAuthManager.client.auth.currentSessionOrNull() == null) {
                try {
                    SupabaseAuthManager.client.auth.signInWith(Email) {
                        email = loginEmail
                        password = passwordInput
                    }
                } catch (e: Exception) {
                }
            }

            // User may still be null if neither sign-up nor sign-in opened a session; the run then
            // succeeds with null and skips every step below.
            val user = SupabaseAuthManager.client.auth.currentUserOrNull()
            val accessToken = SupabaseAuthManager.client.auth.currentAccessTokenOrNull()
            if (user != null) {
                SupabaseAuthManager.persistAuthenticatedSession(context, user, loginEmail, passwordInput, name, whatsapp)

                // Best effort: failures writing the profile are ignored
                try {
                    val connection = URL("https://backend.example/rest/v1/profiles")
                        .openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.connectTimeout = 8000
                    connection.readTimeout = 8000
                    connection.setRequestProperty("apikey", PUBLISHABLE_KEY)
                    // Without an access token the publishable key is sent as the bearer, so the
                    // request goes out as an unauthenticated client.
                    connection.setRequestProperty("Authorization", "Bearer " + (accessToken ?: PUBLISHABLE_KEY))
                    connection.setRequestProperty("Content-Type", "application/json")
                    // In PostgREST, merge-duplicates turns the insert into an upsert on the
                    // primary key, and return=minimal asks for no response body.
                    connection.setRequestProperty("Prefer", "resolution=merge-duplicates,return=minimal")
                    val body = JSONObject()
                    body.put("id", user.id)
                    body.put("name", name)
                    body.put("whatsapp", whatsapp)
                    body.put("is_premium", false)
                    body.put("vip_expires_at", trialEndsAt)
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // Reading the response code makes HttpURLConnection complete the exchange; the
                    // value itself is discarded.
                    connection.responseCode
                } catch (e: Exception) {
                }

                // Best effort: failures recording the device trial are ignored
                try {
                    val connection = URL("https://backend.example/rest/v1/device_trials")
                        .openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.connectTimeout = 8000
                    connection.readTimeout = 8000
                    connection.setRequestProperty("apikey", PUBLISHABLE_KEY)
                    connection.setRequestProperty("Authorization", "Bearer " + (accessToken ?: PUBLISHABLE_KEY))
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Prefer", "resolution=merge-duplicates,return=minimal")
                    val body = JSONObject()
                    body.put("device_id", deviceId)
                    body.put("platform", platform)
                    body.put("user_id", user.id)
                    // The start time is taken at upload, not when the end date was computed, so
                    // the stored span can be slightly shorter than two days.
                    body.put("trial_starts_at", SupabaseAuthManager.formatIsoUtc(System.currentTimeMillis()))
                    body.put("trial_ends_at", trialEndsAt)
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    connection.responseCode
                } catch (e: Exception) {
                }

                // Runs even when both uploads failed, so the local cache can hold a trial the
                // server never recorded.
                SupabaseAuthManager.saveCachedAccess(context, trialEndsAt, false)
            }
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
