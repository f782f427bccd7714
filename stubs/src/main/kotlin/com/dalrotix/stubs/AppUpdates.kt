package com.dalrotix.stubs

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Stand-in for the app's release site (releases.example: `/api/version` and `/version`, the newest
 * version as one object) and update API (app-updates.example: `/api/app-versions/latest`,
 * `{"version": newest}`), over the rows the Supabase stand-in serves as table app_version
 * (`rest/app_version.json`: id, version_code, version_name, url_arm64, url_armeabi, release_notes).
 * The APKs the rows name are plain files.
 */
object AppUpdates : Handler {
    override fun handle(req: Request, data: DataFolder): Response? {
        val newest = data.read("rest/app_version.json", object : TypeToken<List<JsonObject>>() {}).orEmpty()
            .maxByOrNull { it.get("version_code")?.asInt ?: 0 }
        return when (req.path) {
            "/api/version", "/version" -> newest?.let { Response.json(it) } ?: Response.notFound()
            "/api/app-versions/latest" -> newest?.let { Response.json(mapOf("version" to it)) } ?: Response.notFound()
            else -> null
        }
    }
}
