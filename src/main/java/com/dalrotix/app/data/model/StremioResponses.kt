package com.dalrotix.app.data.model

/** Body of /catalog/{type}/{id}.json. */
data class StremioCatalogResponse(val metas: List<StremioMetaItem>? = null)

/** Body of /meta/{type}/{id}.json. */
data class StremioMetaResponse(val meta: StremioMetaDetail? = null)

/** Body of /stream/{type}/{id}.json. */
data class StremioStreamResponse(val streams: List<StremioStream>? = null)

/** One stream entry: a direct url or a torrent infoHash (with fileIdx). */
data class StremioStream(
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null
)
