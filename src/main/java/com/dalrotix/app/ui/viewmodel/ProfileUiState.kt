package com.dalrotix.app.ui.viewmodel

/**
 * What the profile, the paywall and the access check show: the account, its access (trial or paid
 * days left) and the PIX checkout in progress.
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val userId: String = "",
    val name: String = "",
    val whatsapp: String = "",
    val email: String = "",
    val cpf: String = "",
    val isSavingCpf: Boolean = false,
    // Access: premium = paid and not expired; hasAccess = trial or paid days left
    val isPremium: Boolean = false,
    val hasAccess: Boolean = false,
    val daysRemaining: Int = 0,
    val isVip: Boolean = false,
    val isTrial: Boolean = false,
    val isFullAccess: Boolean = false,
    val daysLeft: Int = 0,
    val vipExpiresAt: String = "",
    val expirationDateStr: String = "",
    // PIX checkout
    val vipPlanPrice: Double = 29.90,
    val effectiveVipPrice: Double = 29.90,
    val showPixDialog: Boolean = false,
    val isGeneratingPix: Boolean = false,
    val isConfirmingPix: Boolean = false,
    val pixCode: String = "",
    val pixIdentifier: String = "",
    val isPixPaid: Boolean = false,
    // Coupon
    val couponInput: String = "",
    val appliedCouponCode: String = "",
    val couponFeedback: String? = null,
    val isCouponValid: Boolean = false,
)
