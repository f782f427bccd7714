/*
 * Keeps the account, access and checkout state in one StateFlow that the screens observe, and
 * changes it only through copy-on-update. Each public action reads a snapshot of the state,
 * launches on viewModelScope, does its HTTP work on Dispatchers.IO, and then writes the outcome
 * back in a single update. Save, PIX generation and PIX confirmation each set their own busy flag
 * first, so a second call made while one is running returns at once. Access is worked out from a
 * premium flag and an expiry timestamp, turned into whole days left.
 */
package com.dalrotix.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.BuildConfig
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Account, access and PIX checkout for the profile and the paywall. The profile sync lives in
 * syncUserProfile.kt, the checkout calls in GeneratePixCheckoutResult.kt and
 * ConfirmPixVerificationResult.kt.
 */
class ProfileViewModel : ViewModel() {
    /**
     * Internal, so code elsewhere in the module that receives this view model can update the state
     * as well.
     */
    internal val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /** The app backend (PIX checkout). */
    val backendBaseUrl = "https://backend.example"

    /** SyncPay, the PIX gateway, called directly when the backend can't be reached. */
    private val syncPayBaseUrl = "https://syncpay.example"

    fun loadUserProfile(context: Context) {
        // The application context is passed, so the launched sync holds no reference to a screen's
        // context.
        viewModelScope.launch { syncUserProfile(context.applicationContext) }
    }

    fun updateProfileName(name: String) {
        _uiState.update { it.copy(name = name) }
    }

    /** Saves the edited name and CPF to the user's profile row (an upsert, as the sign-up writes it). */
    fun saveProfile() {
        // Snapshot taken before launching: edits to the name or CPF made after this point are not
        // sent.
        val state = _uiState.value
        if (state.userId.isBlank() || state.isSavingCpf) return
        _uiState.update { it.copy(isSavingCpf = true, error = null) }
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    // This is a POST that upserts rather than inserts, because the Prefer header
                    // asks for duplicates to merge on the id, and return=minimal means only the
                    // status code is read.
                    val connection = URL("${BuildConfig.SUPABASE_URL}/rest/v1/profiles").openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("apikey", BuildConfig.SUPABASE_KEY)
                    connection.setRequestProperty("Authorization", "Bearer " + SupabaseAuthManager.getEffectiveAccessToken(null))
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Prefer", "resolution=merge-duplicates,return=minimal")
                    // Only the CPF's digits are stored, so "123.456.789-09" is sent as
                    // "12345678909".
                    val body = JSONObject().put("id", state.userId).put("name", state.name.trim()).put("cpf", state.cpf.filter { it.isDigit() })
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // Any exception, whether network or I/O, becomes false through getOrDefault
                    // and ends in the connection error message.
                    connection.responseCode in 200..299
                }.getOrDefault(false)
            }
            _uiState.update {
                it.copy(isSavingCpf = false, error = if (saved) null else "Não foi possível salvar o perfil. Verifique sua conexão.")
            }
        }
    }

    fun onCouponInputChanged(value: String) {
        _uiState.update { it.copy(couponInput = value) }
    }

    /** Asks the checkout backend for the coupon's price; an unknown coupon keeps the plan price. */
    fun applyCouponCode() {
        // Example: the input " promo10 " becomes "PROMO10". Locale.ROOT keeps the upper-casing the
        // same on every device locale.
        val code = _uiState.value.couponInput.trim().uppercase(Locale.ROOT)
        if (code.isBlank()) return
        // Read before launching, so both the request and the fallback price use the plan price as
        // it was at tap time.
        val planPrice = _uiState.value.vipPlanPrice
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) {
                runCatching {
                    // A failed request and an unparsable body both give null, which leads to the
                    // connection message below.
                    postJson("$backendBaseUrl/api/checkout/pix", JSONObject().put("action", "coupon").put("coupon_code", code).put("amount", planPrice))
                }.getOrNull()
            }
            _uiState.update { state ->
                if (json != null && json.optBoolean("valid", false)) {
                    // If "amount" is missing or not a number, the price stays at the plan price.
                    val price = json.optDouble("amount", planPrice)
                    state.copy(appliedCouponCode = code, isCouponValid = true, effectiveVipPrice = price,
                        couponFeedback = extractReadableErrorFromJson(json, "Cupom aplicado!"))
                } else {
                    // Rejection clears any earlier applied coupon and restores the plan price. The
                    // feedback is the server's message, or "Cupom inválido…" when the server sent
                    // JSON, or the connection message when there was no reply.
                    state.copy(appliedCouponCode = "", isCouponValid = false, effectiveVipPrice = planPrice,
                        couponFeedback = json?.let { extractReadableErrorFromJson(it, "Cupom inválido ou expirado.") }
                            ?: "Não foi possível validar o cupom. Verifique sua conexão.")
                }
            }
        }
    }

    /**
     * The charge uses the amount passed in, not effectiveVipPrice from the state.
     */
    fun generatePixCheckout(amount: Double) {
        val state = _uiState.value
        if (state.isGeneratingPix) return
        _uiState.update { it.copy(isGeneratingPix = true, error = null) }
        viewModelScope.launch {
            try {
                val (code, identifier) = withContext(Dispatchers.IO) {
                    // Any exception thrown inside, including one from the direct SyncPay call, is
                    // caught below.
                    generatePixCheckoutResult(this@ProfileViewModel, state, state.cpf.filter { it.isDigit() }, amount)
                }
                _uiState.update {
                    // A new code starts unpaid, so any isPixPaid from an earlier checkout is
                    // cleared.
                    it.copy(isGeneratingPix = false, pixCode = code, pixIdentifier = identifier, showPixDialog = true, isPixPaid = false)
                }
            } catch (e: Exception) {
                _uiState.update {
                    // When the exception has no localized message, "verifique sua conexão." is
                    // shown after the prefix.
                    it.copy(isGeneratingPix = false, error = "Não foi possível gerar o PIX: ${e.localizedMessage ?: "verifique sua conexão."}")
                }
            }
        }
    }

    /** Checks the PIX with the backend; once paid, the account gets 30 more days. */
    fun confirmPixPaymentAndAdd30Days(context: Context?) {
        val state = _uiState.value
        if (state.isConfirmingPix) return
        _uiState.update { it.copy(isConfirmingPix = true, error = null) }
        viewModelScope.launch {
            try {
                val (expiresAt, days) = withContext(Dispatchers.IO) {
                    confirmPixVerificationResult(this@ProfileViewModel, state, context)
                }
                // The paid PIX is spent: a new payment needs a new code
                _uiState.update {
                    // isPremium and isVip are set true whatever the day count, while hasAccess and
                    // isFullAccess need days > 0.
                    it.copy(
                        isConfirmingPix = false, isPixPaid = true, showPixDialog = false, pixCode = "", pixIdentifier = "",
                        isPremium = true, isVip = true, isTrial = false, hasAccess = days > 0, isFullAccess = days > 0,
                        daysRemaining = days, daysLeft = days, vipExpiresAt = expiresAt, expirationDateStr = expiresAt
                    )
                }
            } catch (e: Exception) {
                // An exception with no message leaves error null.
                _uiState.update { it.copy(isConfirmingPix = false, error = e.message) }
            }
        }
    }

    fun dismissPixDialog() {
        _uiState.update { it.copy(showPixDialog = false) }
    }

    /** The profile from the user's profiles row, with the session's values where the row has none. */
    internal fun loadUserProfileLoadedState(
        fallbackName: String,
        fallbackWhatsapp: String,
        fallbackEmail: String,
        fallbackCpf: String,
        fallbackIsPremium: Boolean,
        fallbackExpiresIso: String?,
        userId: String,
        context: Context?,
        authToken: String,
    ): ProfileUiState {
        val row = SupabaseAuthManager.fetchProfileRow(userId, authToken)
        // Treats a missing key, a blank value and the literal text "null" the same way, as absent.
        fun rowString(key: String) = row?.optString(key)?.takeIf { it.isNotBlank() && it != "null" }
        // A present is_premium column wins even when it is false. The session value is used only
        // when the row or the column is missing.
        val premiumFlag = if (row != null && row.has("is_premium")) row.optBoolean("is_premium") else fallbackIsPremium
        val expiresIso = rowString("vip_expires_at") ?: fallbackExpiresIso.orEmpty()
        val daysLeft = calculateDaysRemaining(expiresIso)
        // The access cache is written only when an expiry is known. An empty expiry leaves the
        // earlier cache in place.
        if (context != null && expiresIso.isNotBlank()) {
            SupabaseAuthManager.saveCachedAccess(context, expiresIso, premiumFlag)
        }
        // Example: premiumFlag false with 3 days left gives isTrial true, isPremium false and
        // hasAccess true.
        val active = premiumFlag && daysLeft > 0
        // Built on the current state, so the coupon and PIX fields are kept. The email always
        // comes from the session, never from the row.
        return _uiState.value.copy(
            isLoading = false, error = null, userId = userId,
            name = rowString("name") ?: fallbackName, whatsapp = rowString("whatsapp") ?: fallbackWhatsapp,
            email = fallbackEmail, cpf = rowString("cpf") ?: fallbackCpf,
            isPremium = active, isVip = active, isTrial = !premiumFlag && daysLeft > 0,
            hasAccess = daysLeft > 0, isFullAccess = daysLeft > 0, daysRemaining = daysLeft, daysLeft = daysLeft,
            vipExpiresAt = expiresIso, expirationDateStr = expiresIso
        )
    }

    /** Whole days left until the timestamp, counting a started day; 0 when past or unknown. */
    internal fun calculateDaysRemaining(expiresIso: String?): Int {
        // A timestamp that is null or cannot be parsed returns 0 before any arithmetic is done.
        val left = (parseIsoTimestampMillis(expiresIso) ?: return 0) - System.currentTimeMillis()
        // Rounds up: 1.5 days left gives 2, exactly 1 day gives 1, and 1 ms left gives 1.
        return if (left <= 0) 0 else ((left + DAY_MS - 1) / DAY_MS).toInt()
    }

    internal fun saveAccountAccessState(context: Context, expiresAtMillis: Long, isPremium: Boolean, whatsapp: String) {
        SupabaseAuthManager.saveCachedAccess(context, formatIsoUtc(expiresAtMillis), isPremium)
        // Also mirrors the premium flag as vip_unlocked in the "dalrotix_prefs" preferences.
        // apply() writes in the background.
        context.getSharedPreferences("dalrotix_prefs", Context.MODE_PRIVATE).edit().putBoolean("vip_unlocked", isPremium).apply()
    }

    internal fun formatIsoUtc(epochMillis: Long): String = SupabaseAuthManager.formatIsoUtc(epochMillis)

    internal fun parseIsoTimestampMillis(iso: String?): Long? = SupabaseAuthManager.parseIsoTimestampMillis(iso)

    /**
     * Empty text, HTML or a top-level JSON array all fail to parse and give null.
     */
    internal fun parseSafeJsonObject(text: String, httpCode: Int): JSONObject? =
        runCatching { JSONObject(text.trim()) }.getOrNull()

    /**
     * The first key with a non-empty value that is not "null" wins, in the listed order. Example:
     * {"message":"","error":"x"} gives "x".
     */
    internal fun extractReadableErrorFromJson(json: JSONObject, fallback: String): String =
        listOf("message", "error_description", "error", "msg")
            .map { json.optString(it, "").trim() }
            .firstOrNull { it.isNotEmpty() && it != "null" } ?: fallback

    /**
     * All three key names are tried on the top-level object before the nested "data" object. A
     * missing "data" adds only empty values, which are skipped.
     */
    internal fun extractPixCodeFromJson(json: JSONObject): String =
        listOf(json, json.optJSONObject("data"))
            .flatMap { source -> listOf("pix_code", "pixCode", "qr_code").map { source?.optString(it, "").orEmpty().trim() } }
            .firstOrNull { it.isNotEmpty() } ?: ""

    /** Digits of a Brazilian number without the country code. */
    internal fun normalizeSyncPayPhone(whatsapp: String): String {
        // Example: "+55 (11) 91234-5678" has 13 digits and begins with 55, so it becomes
        // "11912345678". Eleven or fewer digits are kept as they are.
        val digits = whatsapp.filter { it.isDigit() }
        return if (digits.length > 11 && digits.startsWith("55")) digits.substring(2) else digits
    }

    /** Creates the PIX charge at SyncPay itself; returns the PIX code and its identifier. */
    internal fun generatePixDirectlyViaSyncPay(
        userId: String,
        name: String,
        cpf: String,
        email: String,
        whatsapp: String,
        amount: Double,
    ): Pair<String, String> {
        // The normalized phone also builds the email address used when the user has none.
        val phone = normalizeSyncPayPhone(whatsapp)
        val customer = JSONObject()
            .put("name", name.ifBlank { "Cliente DalroTix" })
            .put("cpf", cpf)
            .put("email", email.ifBlank { "$phone@customer-mail.example" })
            .put("phone", phone)
        val body = JSONObject()
            .put("amount", amount)
            .put("external_id", userId)
            .put("description", "Assinatura VIP DalroTix - +30 Dias")
            .put("customer", customer)
        // An error status that still carries a JSON body is parsed and then checked for a code.
        // Only a reply with no JSON throws here.
        val json = postJson("$syncPayBaseUrl/api/v1/pix/cash-in", body)
            ?: throw IllegalStateException("SyncPay não respondeu. Tente novamente em instantes.")
        val code = extractPixCodeFromJson(json)
        if (code.isBlank()) throw IllegalStateException(extractReadableErrorFromJson(json, "SyncPay não gerou o PIX."))
        // The identifier is "" when SyncPay omits it.
        return Pair(code, json.optString("identifier", ""))
    }

    /** Whether SyncPay itself reports the PIX as paid. */
    internal fun verifyTransactionPaidDirectlyOnSyncPay(identifier: String): Boolean = try {
        val connection = URL("$syncPayBaseUrl/api/v1/pix/transactions/${URLEncoder.encode(identifier, "UTF-8")}")
            .openConnection() as HttpURLConnection
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        connection.setRequestProperty("Accept", "application/json")
        val code = connection.responseCode
        // Any status outside 2xx gives a null object, and `null in set` is false.
        val json = if (code in 200..299) parseSafeJsonObject(connection.inputStream.bufferedReader().use { it.readText() }, code) else null
        // The status is compared in lowercase, so "PAID" counts as paid.
        json?.optString("status", "")?.lowercase(Locale.ROOT) in setOf("paid", "approved", "completed")
    } catch (e: Exception) {
        // A network or parse failure is reported the same as an unpaid PIX.
        false
    }

    /**
     * Sends no authorization header. Connection exceptions propagate to the caller.
     */
    private fun postJson(url: String, body: JSONObject): JSONObject? {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 12000
        connection.readTimeout = 12000
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // Reads the error stream on non-2xx statuses, so the caller still gets a server's error
        // JSON. A null error stream becomes "" and then null.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        return parseSafeJsonObject(stream?.bufferedReader()?.use { it.readText() }.orEmpty(), code)
    }

    private companion object {
        /**
         * 86,400,000 ms.
         */
        const val DAY_MS = 24L * 60L * 60L * 1000L
    }
}
