/*
 * Asks a secondary HTTP endpoint for the latest version, passes the device ABI tag as a query
 * parameter, and parses the nested version object. A non-2xx status, a missing version field or
 * any exception yields null, so the caller's retry loop moves on.
 */
package com.dalrotix.app.util

import java.net.URL

private suspend fun AppUpdateManager.fetchLatestVersionFromVercelFallback(cpuAbi: DeviceCpuAbi): CloudAppVersion? {
    var con: java.net.HttpURLConnection? = null
    return try {
        val baseUrl = "https://app-updates.example".trimEnd('/')
        if (baseUrl.isBlank()) return null

        val url = URL("$baseUrl/api/app-versions/latest?abi=${cpuAbi.abiTag}")
        con = (url.openConnection() as java.net.HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 8_000
            readTimeout = 8_000
            useCaches = false
            setRequestProperty("Accept", "application/json")
        }

        if (con.responseCode in 200..299) {
            val body = con.inputStream.bufferedReader().use { it.readText() }
            val obj = org.json.JSONObject(body)
            // optJSONObject returns null when the key is absent or is not an object, so such a
            // body ends in null instead of throwing.
            val versionObj = obj.optJSONObject("version")
            if (versionObj != null) {
                return parseCloudAppVersionJson(versionObj)
            }
        }
        null
    } catch (e: Exception) {
        null
    } finally {
        con?.disconnect()
    }
}
