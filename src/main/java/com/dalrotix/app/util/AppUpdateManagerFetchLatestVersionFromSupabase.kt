/*
 * Queries the app_versions table through the Supabase REST API for the row with the highest
 * version_code and parses it into a CloudAppVersion. A non-2xx status, an empty result array or
 * any exception yields null, and the connection is disconnected on every path.
 */
package com.dalrotix.app.util

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

private suspend fun AppUpdateManager.fetchLatestVersionFromSupabase(): CloudAppVersion? {
    var connection: HttpURLConnection? = null
    return try {
        val endpoint = buildString {
            append(com.dalrotix.app.BuildConfig.SUPABASE_URL.trimEnd('/'))
            append("/rest/v1/app_versions")
            append("?select=id,version_code,version_name,url_arm64,url_armeabi,release_notes,created_at")
            // Sorting descending with limit=1 makes the first array element the newest version.
            append("&order=version_code.desc&limit=1")
        }
        connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 10_000
            readTimeout = 10_000
            useCaches = false
            // The same key goes in both the apikey header and the bearer token.
            setRequestProperty("apikey", com.dalrotix.app.BuildConfig.SUPABASE_KEY)
            setRequestProperty("Authorization", "Bearer ${com.dalrotix.app.BuildConfig.SUPABASE_KEY}")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-cache")
        }

        val code = connection.responseCode
        if (code !in 200..299) {
            android.util.Log.w("AppUpdateManager", "Supabase app_versions retornou HTTP $code")
            return null
        }

        val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
        val versions = JSONArray(responseBody)
        // An empty array means the table has no rows, which the caller treats like a failed
        // lookup.
        if (versions.length() == 0) return null

        parseCloudAppVersionJson(versions.getJSONObject(0))
    } catch (e: Exception) {
        android.util.Log.w("AppUpdateManager", "Falha ao consultar app_versions no Supabase: ${e.message}")
        null
    } finally {
        connection?.disconnect()
    }
}
