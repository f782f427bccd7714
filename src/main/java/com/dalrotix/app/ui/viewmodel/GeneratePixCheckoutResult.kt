/*
 * Creates a PIX charge by posting a create request to the backend checkout endpoint. The request
 * carries the user id, CPF, amount and coupon, with name and email defaults when those are blank.
 * From a parsed 2xx reply it takes the PIX code and an identifier. Any failure lands in the outer
 * catch: network error, non-2xx status, unparsable body or blank code. That catch rebuilds the
 * charge through model.generatePixDirectlyViaSyncPay. The result is a pair of PIX code and
 * identifier.
 */
package com.dalrotix.app.ui.viewmodel

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun generatePixCheckoutResult(
    model: ProfileViewModel,
    state: ProfileUiState,
    cleanCpf: String,
    effectiveAmount: Double
): Pair<String, String> {
    return try {
        val syncpayUrl = "${model.backendBaseUrl}/api/checkout/pix"
        val syncpayCode: String
        var generatedIdentifier: String

        var syncpayHttpCode = 0
        var syncpayJson: JSONObject? = null

        try {
            val syncpayConn = (URL(syncpayUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 12000
                readTimeout = 12000
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-Client-Platform", "android-native")
                setRequestProperty("User-Agent", "DalroTix-Android-Native/2.0")
            }

            val safePhone = model.normalizeSyncPayPhone(state.whatsapp)

            val syncpayPayload = JSONObject().apply {
                put("action", "create")
                put("user_id", state.userId)
                put("cpf", cleanCpf)
                put("amount", effectiveAmount)
                // The coupon is sent only when it is marked valid and non-blank; the description
                // below uses the same test.
                if (state.isCouponValid && state.appliedCouponCode.isNotBlank()) {
                    put("coupon_code", state.appliedCouponCode)
                }
                put("name", state.name.ifBlank { "Cliente DalroTix" })
                // A blank email is replaced by an address built from the normalized phone.
                put("email", state.email.ifBlank { "$safePhone@customer-mail.example" })
                put("phone", safePhone)
                put("description", if (state.isCouponValid && state.appliedCouponCode.isNotBlank()) {
                    "Assinatura VIP DalroTix - +30 Dias (Cupom: ${state.appliedCouponCode})"
                } else {
                    "Assinatura VIP DalroTix - +30 Dias"
                })
            }

            syncpayConn.outputStream.use { os ->
                os.write(syncpayPayload.toString().toByteArray())
            }

            syncpayHttpCode = syncpayConn.responseCode
            val syncpayStream = if (syncpayHttpCode in 200..299) syncpayConn.inputStream else syncpayConn.errorStream
            val syncpayBody = syncpayStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            syncpayJson = model.parseSafeJsonObject(syncpayBody, syncpayHttpCode)
        } catch (_: Exception) {
            // Falls back to generating the PIX directly via SyncPay below
        }

        if (syncpayJson != null && syncpayHttpCode in 200..299) {
            syncpayCode = model.extractPixCodeFromJson(syncpayJson)
            // A top-level "identifier" takes precedence, and data.identifier is only its default.
            // Given {"data":{"identifier":"a"}}, the result is "a"; the value is then trimmed.
            generatedIdentifier = syncpayJson.optJSONObject("data")?.optString("identifier").orEmpty().let { ident ->
                syncpayJson.optString("identifier", ident)
            }.trim()
            // With no identifier but a code present, the first UUID-shaped substring of the code
            // is used, or "" if none matches.
            if (generatedIdentifier.isBlank() && syncpayCode.isNotBlank()) {
                val uuidRegex = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
                generatedIdentifier = uuidRegex.find(syncpayCode)?.value ?: ""
            }
        } else {
            // Thrown inside the outer try, so it is caught below and leads to direct generation
            // rather than reaching the caller.
            throw IllegalStateException("Server API not available yet")
        }

        if (syncpayCode.isBlank()) {
            throw IllegalStateException("PIX code null or blank")
        }
        // The identifier may still be empty here; only a blank code forces the fallback.
        Pair(syncpayCode, generatedIdentifier)
    } catch (_: Exception) {
        val localDirectSync = model.generatePixDirectlyViaSyncPay(
            state.userId,
            state.name,
            cleanCpf,
            state.email,
            state.whatsapp,
            effectiveAmount
        )
        Pair(localDirectSync.first, localDirectSync.second)
    }
}
