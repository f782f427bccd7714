package com.dalrotix.stubs

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Stand-in for the app-update servers, over the data folder's `app_versions.json` (rows: id,
 * version_code, version_name, url_arm64, url_armeabi, release_notes, created_at): the Supabase REST
 * tables `/rest/v1/app_version` and `/rest/v1/app_versions` (apikey needed; PostgREST `order=col.asc|desc`
 * and `limit=`), the release site's `/api/version` and `/version` (the newest row) and the update API's
 * `/api/app-versions/latest` (`{"version": newest row}`). The APKs the rows name are plain files.
 */
object AppUpdates : Handler {
    override fun handle(req: Request, data: DataFolder): Response? {
        val rows = data.read("app_versions.json", object : TypeToken<List<JsonObject>>() {}).orEmpty()
        val newest = rows.maxByOrNull { it.get("version_code")?.asInt ?: 0 }
        return when (req.path) {
            "/rest/v1/app_version", "/rest/v1/app_versions" -> {
                if (req.header("apikey").isNullOrBlank()) return Response.json(mapOf("message" to "No API key found in request"), 401)
                var out = rows
                req.params["order"]?.let { order ->
                    val column = order.substringBefore('.')
                    fun value(row: JsonObject) = row.get(column)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                    out = out.sortedWith(compareBy<JsonObject>({ value(it).toDoubleOrNull() }, { value(it) }))
                    if (order.endsWith(".desc")) out = out.reversed()
                }
                req.params["limit"]?.toIntOrNull()?.let { out = out.take(it) }
                Response.json(out)
            }
            "/api/version", "/version" -> newest?.let { Response.json(it) } ?: Response.notFound()
            "/api/app-versions/latest" -> newest?.let { Response.json(mapOf("version" to it)) } ?: Response.notFound()
            else -> null
        }
    }
}
