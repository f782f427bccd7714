/*
 * Serves Stremio add-on requests for each add-on listed in the data folder whose host and base
 * path match the request, building every answer from the shared catalogue. The first add-on that
 * matches answers the request, and a path it does not know gets a 404.
 */
package com.dalrotix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.net.URI
import java.net.URLDecoder

/**
 * Stand-in for the Stremio add-ons that addons.json names, each at its base URL: manifest.json,
 * catalog/{type}/{id}[/{extra}].json (extra genre, search, skip), meta/{type}/{id}.json (series with
 * their episodes as videos) and stream/{type}/{id}.json, from the catalogue and the add-on's streams.
 * Requests to other hosts and paths are left to the next route.
 */
object Addons : Handler {
    override fun handle(req: Request, data: DataFolder): Response? {
        for (addon in data.addons) {
            val base = URI(addon.url.trim().removeSuffix("/manifest.json").trimEnd('/'))
            val prefix = base.rawPath.orEmpty()
            if (!base.host.equals(req.host, true) || !req.path.startsWith("$prefix/")) continue
            val rest = req.path.removePrefix("$prefix/")
            if (rest == "manifest.json") return Response.json(manifest(addon, base.host))
            val parts = rest.removeSuffix(".json").split('/').map { URLDecoder.decode(it, "UTF-8") }
            // Only the catalog, meta and stream resources are served here, although Stremio
            // add-ons may also offer others such as subtitles. Any other resource, or a path with
            // fewer than three or more than four parts, gets a 404.
            if (!rest.endsWith(".json") || parts.size !in 3..4) return Response.notFound()
            val cat = data.catalogue
            return when (parts[0]) {
                "catalog" -> Response.json(mapOf("metas" to catalog(addon, cat, parts, req.params)))
                "meta" -> carried(addon, cat, null).firstOrNull { it.stremioId == parts[2] || "tmdb:${it.tmdb}" == parts[2] }
                    ?.let { Response.json(mapOf("meta" to meta(it, parts[1], cat, full = true))) } ?: Response.notFound()
                "stream" -> Response.json(mapOf("streams" to streams(addon, cat, parts[2])))
                else -> Response.notFound()
            }
        }
        return null
    }

    private fun manifest(addon: Addon, host: String): JsonObject {
        val m = addon.manifest?.deepCopy() ?: JsonObject()
        fun default(key: String, value: com.google.gson.JsonElement) { if (!m.has(key)) m.add(key, value) }
        default("id", JsonPrimitive("stub.$host"))
        default("version", JsonPrimitive("1.0.0"))
        default("name", JsonPrimitive(host))
        default("resources", JsonArray().apply { listOf("catalog", "meta", "stream").forEach(::add) })
        default("types", JsonArray().apply { listOf("movie", "series").forEach(::add) })
        default("catalogs", JsonArray())
        return m
    }

    /** The titles [addon] carries: the catalog's own "titles", else the add-on's, else all. */
    private fun carried(addon: Addon, cat: Catalogue, catalogDef: JsonObject?): List<Title> {
        val ids = catalogDef?.getAsJsonArray("titles")?.map { it.asString } ?: addon.titles ?: return cat.all
        return ids.mapNotNull { cat.byStremioId(it) }
    }

    private fun catalog(addon: Addon, cat: Catalogue, parts: List<String>, query: Map<String, String>): List<Map<String, Any?>> {
        val (type, id) = parts[1] to parts[2]
        // Stremio passes extras such as genre, search and skip only as the last path segment, but
        // this stub also reads them from the query string. A path value wins over a query value of
        // the same name.
        val extra = query + (parts.getOrNull(3)?.let { parseForm(it) } ?: emptyMap())
        val def = addon.manifest?.getAsJsonArray("catalogs")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("id")?.asString == id && it.get("type")?.asString == type }
        val genre = extra["genre"]
        val search = extra["search"]
        return carried(addon, cat, def)
            .filter { ofType(it, type) }
            .filter { genre == null || it.genres.orEmpty().any { g -> cat.genreName(g).equals(genre, true) } }
            .filter { search == null || it.matches(search) }
            .drop(extra["skip"]?.toIntOrNull() ?: 0)
            .take(addon.pageSize ?: 100)
            .map { meta(it, type, cat, full = false) }
    }

    private fun ofType(t: Title, type: String) = if (type == "series") t.isSeries else t.kind == type

    private fun meta(t: Title, type: String, cat: Catalogue, full: Boolean): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>(
            "id" to t.stremioId, "type" to type, "name" to t.name, "poster" to imageUrl(t.poster),
            "background" to imageUrl(t.backdrop, "w1280"), "logo" to imageUrl(t.logos?.firstOrNull()?.path, "original"),
            "description" to t.overview, "releaseInfo" to t.year, "imdbRating" to t.rating?.toString(),
            "genres" to t.genres?.mapNotNull { cat.genreName(it) }, "imdb_id" to t.imdb, "moviedb_id" to t.tmdb,
        )
        if (full) {
            out["runtime"] = t.runtime?.let { "$it min" }
            out["cast"] = t.cast
            out["director"] = t.director?.let { listOf(it) }
            if (t.isSeries) out["videos"] = t.seasons.orEmpty().flatMap { s ->
                s.episodes.orEmpty().map {
                    mapOf("id" to "${t.stremioId}:${s.number}:${it.number}", "season" to s.number, "episode" to it.number,
                        "title" to it.name, "name" to it.name, "overview" to it.overview,
                        "thumbnail" to imageUrl(it.still), "released" to it.date)
                }
            }
        }
        return out
    }

    /** The add-on's streams for [id]; "tmdb:<n>[:s:e]" also finds those kept under the title's IMDb id. */
    private fun streams(addon: Addon, cat: Catalogue, id: String): List<JsonObject> {
        val all = addon.streams.orEmpty()
        all[id]?.let { return it }
        val head = id.split(':').let { if (it[0] == "tmdb") it.take(2).joinToString(":") else it[0] }
        val suffix = id.removePrefix(head)
        val title = cat.byStremioId(head) ?: return emptyList()
        return listOf(title.stremioId, "tmdb:${title.tmdb}").firstNotNullOfOrNull { all["$it$suffix"] }.orEmpty()
    }
}
