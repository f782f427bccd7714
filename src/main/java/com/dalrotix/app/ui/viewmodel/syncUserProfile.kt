/*
 * Refreshes the profile UI state in two phases: an immediate fill from cached values when no user
 * is shown yet, then a full load off the main thread. Before loading, it tries to restore a
 * missing session, and if that throws it stops with an error message. Each profile field is taken
 * from the auth user's metadata first, then the cache, then an empty default. These values are
 * passed to loadUserProfileLoadedState on the IO dispatcher, whose result replaces the UI state
 * except for the PIX payment and coupon fields, which keep their current values.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.ui.screens.SupabaseAuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive

suspend fun ProfileViewModel.syncUserProfile(context: android.content.Context?) {
    // With neither a context to read the cache nor a live session user there is nothing to load,
    // so the state is left untouched, including isLoading.
    if (context == null && SupabaseAuthManager.currentUser == null) return

    // Show cached profile data right away while the remote profile loads
    if (
        context != null &&
        _uiState.value.userId.isBlank()
    ) {
        val cachedUserId = SupabaseAuthManager.getCachedUserId(context)

        if (cachedUserId.isNotBlank()) {
            val cachedExpiresIso = SupabaseAuthManager.getCachedExpiresIso(context)
            val cachedIsPremium =
                SupabaseAuthManager.isCachedPremium(context)

            val cachedDaysLeft =
                calculateDaysRemaining(cachedExpiresIso)

            // Premium with days left counts as VIP, and non-premium with days left as a trial;
            // with 0 days left both are false and isFullAccess is false too.
            val cachedIsActive =
                cachedIsPremium && cachedDaysLeft > 0

            val cachedIsTrial =
                !cachedIsPremium && cachedDaysLeft > 0

            // Blank cached strings keep the current value through ifBlank, so a missing cache
            // entry does not wipe a name or contact already on screen.
            _uiState.update { state ->
                state.copy(
                    isLoading = true,
                    userId = cachedUserId,
                    name =
                        SupabaseAuthManager.getCachedUserName(context)
                            .ifBlank { state.name },
                    whatsapp =
                        SupabaseAuthManager.getCachedWhatsapp(context)
                            .ifBlank { state.whatsapp },
                    email =
                        SupabaseAuthManager.getCachedEmail(context)
                            .ifBlank { state.email },
                    cpf =
                        SupabaseAuthManager.getCachedCpf(context)
                            .ifBlank { state.cpf },
                    isVip = cachedIsActive,
                    isTrial = cachedIsTrial,
                    isFullAccess = cachedDaysLeft > 0,
                    expirationDateStr = cachedExpiresIso,
                    daysLeft = cachedDaysLeft
                )
            }
        } else {
            // A context exists but no user id is cached, so only the spinner shows and any earlier
            // error is cleared.
            _uiState.update {
                it.copy(isLoading = true, error = null)
            }
        }
    } else {
        _uiState.update {
            it.copy(isLoading = true, error = null)
        }
    }

    try {
        // Restore is attempted only when a context exists and no user is loaded; a failure ends
        // the sync with only isLoading and error changed.
        if (context != null && SupabaseAuthManager.currentUser == null) {
            SupabaseAuthManager.restoreSessionIfNeeded(context)
        }
    } catch (e: Exception) {
        val errorMsg =
            e.localizedMessage ?: "Verifique sua conexão."

        _uiState.update {
            it.copy(
                isLoading = false,
                error = "Não foi possível sincronizar o perfil: $errorMsg"
            )
        }

        return
    }

    try {
        val user = SupabaseAuthManager.currentUser
        // The live user's id wins over the cached id; a blank result is treated as a guest.
        val userId = user?.id
            ?: context?.let { SupabaseAuthManager.getCachedUserId(it) }
            ?: ""

        // With no identity at all, show placeholder guest values and return without loading
        // anything.
        if (userId.isBlank()) {
            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    name = "Visitante (Teste Grátis)",
                    whatsapp = "Não vinculado",
                    email = "visitante@app.example",
                    isTrial = true,
                    isVip = false,
                    isFullAccess = false,
                    daysLeft = 0
                )
            }

            return
        }

        val authToken =
            SupabaseAuthManager.getEffectiveAccessToken(context)

        val metaName =
            user?.userMetadata?.get("name")
                ?.jsonPrimitive?.content
                ?: user?.userMetadata?.get("full_name")
                    ?.jsonPrimitive?.content
                ?: context?.let {
                    SupabaseAuthManager.getCachedUserName(it)
                } ?: ""

        val metaWhatsappBase =
            user?.userMetadata?.get("whatsapp")
                ?.jsonPrimitive?.content
                ?: user?.userMetadata?.get("phone")
                    ?.jsonPrimitive?.content
                ?: context?.let {
                    SupabaseAuthManager.getCachedWhatsapp(it)
                } ?: ""

        val metaCpf =
            user?.userMetadata?.get("cpf")
                ?.jsonPrimitive?.content
                ?: context?.let {
                    SupabaseAuthManager.getCachedCpf(it)
                } ?: ""

        // Any metadata value other than "true" (ignoring case) parses to false without consulting
        // the cache; only a missing key falls back to it.
        val metaIsPremium =
            user?.userMetadata?.get("is_premium")
                ?.jsonPrimitive?.content
                ?.toBoolean()
                ?: (
                    context?.let {
                        SupabaseAuthManager.isCachedPremium(it)
                    } == true
                )

        // The first present key among vip_expires_at, trial_ends_at and expiration_date wins; the
        // result stays null when none is present and nothing is cached.
        val metaExpires =
            user?.userMetadata?.get("vip_expires_at")
                ?.jsonPrimitive?.content
                ?: user?.userMetadata?.get("trial_ends_at")
                    ?.jsonPrimitive?.content
                ?: user?.userMetadata?.get("expiration_date")
                    ?.jsonPrimitive?.content
                ?: context?.let {
                    SupabaseAuthManager.getCachedExpiresIso(it)
                }

        val userEmail =
            user?.email
                ?: context?.let {
                    SupabaseAuthManager.getCachedEmail(it)
                }
                ?: ""

        // Without a stored number, take the digits from a generated login e-mail
        val userWhatsapp =
            metaWhatsappBase.ifBlank {
                if (
                    userEmail.endsWith(
                        "@trial.example"
                    )
                ) {
                    userEmail
                        .substringBefore(
                            "@trial.example"
                        )
                        .filter { it.isDigit() }
                } else {
                    ""
                }
            }

        // The profile is built on the IO dispatcher from the user id, token and the values
        // gathered above.
        val loadedState =
            withContext(Dispatchers.IO) {
                loadUserProfileLoadedState(
                    fallbackName = metaName,
                    fallbackWhatsapp = userWhatsapp,
                    fallbackEmail = userEmail,
                    fallbackCpf = metaCpf,
                    fallbackIsPremium = metaIsPremium,
                    fallbackExpiresIso = metaExpires,
                    userId = userId,
                    context = context,
                    authToken = authToken
                )
            }

        // Keep the in-progress PIX payment and coupon state from the current UI
        _uiState.update { current ->
            loadedState.copy(
                showPixDialog = current.showPixDialog,
                pixCode = current.pixCode,
                pixIdentifier = current.pixIdentifier,
                isPixPaid = current.isPixPaid,
                couponInput = current.couponInput,
                appliedCouponCode = current.appliedCouponCode,
                couponFeedback = current.couponFeedback,
                isCouponValid = current.isCouponValid
            )
        }
    } catch (e: Exception) {
        // A failure during the load keeps the fields shown so far and only stops the spinner with
        // the error text.
        val errorMsg =
            e.localizedMessage ?: "Verifique sua conexão."

        _uiState.update {
            it.copy(
                isLoading = false,
                error = "Não foi possível sincronizar o perfil: $errorMsg"
            )
        }
    }
}
