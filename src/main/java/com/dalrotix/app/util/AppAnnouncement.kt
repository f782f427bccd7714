package com.dalrotix.app.util

/**
 * Représentation d'une annonce (version, mise à jour, événement) affichée dans l'app.
 */
data class AppAnnouncement(
    val id: String,
    val title: String,
    val message: String,
    val type: String = "release",
    val channel: String = "dalrotix_releases",
    val actionType: String = "open_app",
    val actionTarget: String = "",
    val imageUrl: String? = null,
    val isActive: Boolean = true,
    val createdAt: String = "",
)
