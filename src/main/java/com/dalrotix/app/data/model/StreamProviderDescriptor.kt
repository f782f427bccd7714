/*
 * Describes one stream provider by its raw URL, a canonical key, its origin type and optional
 * login credentials.
 */
package com.dalrotix.app.data.model

data class StreamProviderDescriptor(
    val id: String,
    val name: String,
    val rawUrl: String,
    val canonicalKey: String,
    val originType: StreamOriginType,
    val username: String? = null,
    val password: String? = null
)
