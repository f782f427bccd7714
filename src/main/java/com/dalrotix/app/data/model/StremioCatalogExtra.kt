package com.dalrotix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One "extra" a catalog declares in an add-on manifest (search, skip, genre...).
 */
data class StremioCatalogExtra(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("isRequired")
    val isRequired: Boolean? = null,

    @SerializedName("options")
    val options: List<String>? = null
)
