/*
 * Data holder for one embed link: provider, quality and embed URL.
 */
package com.dalrotix.app.data.api

data class ReiEmbedOption(
    val provider: String,
    val quality: String,
    val embedUrl: String
)
