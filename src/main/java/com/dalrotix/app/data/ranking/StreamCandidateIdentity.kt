package com.dalrotix.app.data.ranking

/**
 * Identità canonica di un candidato stream.
 */
data class StreamCandidateIdentity(
    val streamUrl: String,
    /** Chiave logica stabile della sorgente. */
    val sourceKey: String = "",
    val providerKey: String = "",
    /** Nome leggibile del provider. */
    val providerName: String = "",
    val quality: String? = null,
    val details: String? = null,
    val format: String? = null,
    val isPrivate: Boolean? = null
)
