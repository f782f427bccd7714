package com.dalrotix.stubs

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.net.URI

/**
 * Stand-in for the Xtream Codes panels that xtream.json names: `{url}/player_api.php` with username
 * and password. Without an action it answers the login (user_info with auth 1 and the account's
 * status); the actions get_{live,vod,series}_categories, get_live_streams, get_vod_streams (optional
 * category_id), get_series, get_series_info (series_id) and get_vod_info (vod_id) answer from the
 * panel's lists. Wrong credentials get `{"user_info":{"auth":0}}` whatever the action.
 */
object Xtream : Handler {
    override fun handle(req: Request, data: DataFolder): Response? {
        if (!req.path.endsWith("/player_api.php")) return null
        val panels = data.read("xtream.json", object : TypeToken<List<XtreamPanel>>() {}).orEmpty()
        val panel = panels.firstOrNull { p ->
            val uri = URI(p.url.trim().trimEnd('/'))
            val port = if (uri.port > 0) uri.port else if (uri.scheme.equals("https", true)) 443 else 80
            uri.host.equals(req.host, true) && port == req.port && req.path == uri.rawPath.orEmpty() + "/player_api.php"
        } ?: return null
        if (req.params["username"] != panel.username || req.params["password"] != panel.password) {
            return Response.json(mapOf("user_info" to mapOf("auth" to 0)))
        }
        val category = req.params["category_id"]
        fun List<JsonObject>?.inCategory() = orEmpty().filter { category == null || it.get("category_id")?.asString == category }
        return when (req.params["action"]) {
            null -> Response.json(mapOf(
                "user_info" to mapOf("auth" to 1, "status" to panel.status, "username" to panel.username),
                "server_info" to mapOf("url" to req.host, "port" to req.port.toString()),
            ))
            "get_live_categories" -> Response.json(panel.categories?.get("live").orEmpty())
            "get_vod_categories" -> Response.json(panel.categories?.get("vod").orEmpty())
            "get_series_categories" -> Response.json(panel.categories?.get("series").orEmpty())
            "get_live_streams" -> Response.json(panel.live.inCategory())
            "get_vod_streams" -> Response.json(panel.vod.inCategory())
            "get_series" -> Response.json(panel.series.inCategory().map { s -> s.deepCopy().apply { remove("episodes") } })
            "get_series_info" -> panel.series.orEmpty().firstOrNull { it.get("series_id")?.asString == req.params["series_id"] }
                ?.let { s -> Response.json(mapOf("info" to s.deepCopy().apply { remove("episodes") }, "episodes" to (s.get("episodes") ?: JsonObject()))) }
                ?: Response.json(emptyList<Any>())
            "get_vod_info" -> panel.vod.orEmpty().firstOrNull { it.get("stream_id")?.asString == req.params["vod_id"] }
                ?.let { v -> Response.json(mapOf("info" to (v.get("info") ?: JsonObject()), "movie_data" to v)) }
                ?: Response.json(emptyList<Any>())
            else -> Response.json(emptyList<Any>())
        }
    }
}

/**
 * One panel at [url] (scheme, host, port and path before /player_api.php). [categories] holds the
 * "live", "vod" and "series" category lists; [live], [vod] and [series] hold the entries as a panel
 * sends them (stream_id / series_id, name, category_id, ...); a series carries its "episodes" by
 * season number, a VOD entry may carry its "info".
 */
class XtreamPanel(
    val url: String = "",
    val username: String = "",
    val password: String = "",
    val status: String = "Active",
    val categories: Map<String, List<JsonObject>>? = null,
    val live: List<JsonObject>? = null,
    val vod: List<JsonObject>? = null,
    val series: List<JsonObject>? = null,
)
