/*
 * Confirms a PIX payment by posting a verify request with the user id and PIX identifier to the
 * backend checkout endpoint. A 2xx reply whose JSON has a true paid flag or a status of paid,
 * approved or completed counts as success. If no JSON could be parsed, it asks
 * model.verifyTransactionPaidDirectlyOnSyncPay instead. Otherwise it throws IllegalStateException
 * with a readable message. On success it fills in any missing expiry and day count, stores the
 * access state when a context is given, and returns the expiry string with the days remaining.
 */
package com.dalrotix.app.ui.viewmodel

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

internal fun confirmPixVerificationResult(
    model: ProfileViewModel,
    state: ProfileUiState,
    context: Context?
): Pair<String, Int> {
    var finalExpiresAt = ""
    var daysRemaining = 0
    var successSyncpayCheck = false
    // Set only once a JSON body was parsed; it decides whether the direct SyncPay check may run.
    var backendResponded = false
    var syncpayErrorMessage = "Pagamento ainda não identificado pela SyncPay. Realize o pagamento do QR Code no seu banco e aguarde alguns segundos."

    try {
        val url = URL("${model.backendBaseUrl}/api/checkout/pix")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("X-Client-Platform", "android-native")
        conn.setRequestProperty("User-Agent", "DalroTix-Android-Native/2.0")

        val body = JSONObject().apply {
            put("action", "verify")
            put("user_id", state.userId)
            put("identifier", state.pixIdentifier)
        }

        conn.outputStream.use { os ->
            os.write(body.toString().toByteArray())
        }

        val httpResponseCode = conn.responseCode
        // Non-2xx replies are read from errorStream, which can be null, so orEmpty turns a missing
        // body into an empty string.
        val stream = if (httpResponseCode in 200..299) conn.inputStream else conn.errorStream
        val responseText = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        val json = model.parseSafeJsonObject(responseText, httpResponseCode)

        if (json != null) {
            backendResponded = true
            val status = json.optString("status", "").lowercase(Locale.ROOT)
            val isPaid = json.optBoolean("paid", false)
            // The status is lowercased first, so "PAID" or "Approved" also match.
            if (httpResponseCode in 200..299 && (isPaid || status == "paid" || status == "approved" || status == "completed")) {
                successSyncpayCheck = true
                try {
                    finalExpiresAt = json.optString("vip_expires_at", "")
                    daysRemaining = json.optInt("days_remaining", 0)
                } catch (e: Exception) {
                    // Ignore
                }
            } else {
                syncpayErrorMessage = model.extractReadableErrorFromJson(
                    json,
                    "Pagamento ainda não identificado pela SyncPay. Realize o pagamento do QR Code no seu banco e aguarde alguns segundos."
                )
            }
        }
    } catch (_: Exception) {
        // Backend errors before a usable answer fall through to the direct SyncPay check
    }

    if (!successSyncpayCheck) {
        // The direct SyncPay check is only tried when the backend gave no usable answer
        val paidRemote = !backendResponded && model.verifyTransactionPaidDirectlyOnSyncPay(state.pixIdentifier)
        if (paidRemote) {
            successSyncpayCheck = true
        } else {
            throw IllegalStateException(syncpayErrorMessage)
        }
    }

    val currentEpoch = System.currentTimeMillis()
    val currentExpiryEpoch = model.parseIsoTimestampMillis(state.vipExpiresAt) ?: 0L
    // Renewal stacks on an active subscription. If VIP still has 10 days left, the base is that
    // expiry and the new one lands about 40 days out. If VIP has expired or the stored value fails
    // to parse (0L), the base is now.
    val baseEpoch = if (currentExpiryEpoch > currentEpoch) currentExpiryEpoch else currentEpoch
    // 30 days in milliseconds is 2,592,000,000.
    val thirtyDaysMs = 30L * 24L * 60L * 60L * 1000L
    val calculatedEpoch = baseEpoch + thirtyDaysMs

    // Backend-supplied vip_expires_at wins; the local +30-day value is used only when it is blank.
    if (finalExpiresAt.isBlank()) {
        finalExpiresAt = model.formatIsoUtc(calculatedEpoch)
    }

    if (daysRemaining <= 0) {
        daysRemaining = model.calculateDaysRemaining(finalExpiresAt)
    }

    // If the chosen expiry string cannot be parsed, the locally calculated epoch is saved instead.
    val finalExpiryEpoch = model.parseIsoTimestampMillis(finalExpiresAt) ?: calculatedEpoch

    if (context != null) {
        model.saveAccountAccessState(context, finalExpiryEpoch, true, state.whatsapp)
    }

    return Pair(finalExpiresAt, daysRemaining)
}
