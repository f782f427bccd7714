package com.dalrotix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa uma entrada de catálogo de um Stremio addon.
 */
data class StremioCatalogDefinition(
    @SerializedName("type")
    val type: String = "movie",

    @SerializedName("id")
    val id: String = "top",

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("extra")
    val extra: List<StremioCatalogExtra>? = null,

    @SerializedName("extraSupported")
    val extraSupported: List<String>? = null
) {
    /**
     * Nome amigável para exibição.
     * Usa o nome do catálogo se existir, senão formata o tipo.
     */
    val displayName: String
        get() = name ?: when (type.lowercase()) {
            "movie" -> "Filmes"
            "series" -> "Séries"
            "channel", "tv" -> "Canais TV"
            else -> type.replaceFirstChar { it.uppercase() }
        }

    /** True quando o catálogo declara o extra "skip". */
    val supportsSkip: Boolean
        get() {
            // A null extraSupported counts as no match here, so the extra list is still checked.
            if (extraSupported?.any { it.equals("skip", ignoreCase = true) } == true) return true
            // Either list naming "skip", in any letter case, is enough; both null gives false.
            return extra?.any { it.name.equals("skip", ignoreCase = true) } == true
        }
}
