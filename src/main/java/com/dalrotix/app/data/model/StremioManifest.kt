package com.dalrotix.app.data.model

/**
 * An add-on's manifest.json. Every field has a default, so Gson fills what the add-on leaves out.
 */
data class StremioManifest(
    val id: String = "",
    val version: String? = null,
    val name: String = "",
    val description: String? = null,
    val logo: String? = null,
    val icon: String? = null,
    val types: List<String>? = null,
    val catalogs: List<StremioCatalogDefinition> = emptyList()
)
