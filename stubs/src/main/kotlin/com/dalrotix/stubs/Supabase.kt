/*
 * Keeps users, tokens and written rows in memory for the life of the process, so a restart forgets
 * them; unlike Supabase, tokens are opaque strings rather than JWTs and sign-up confirms the
 * e-mail at once.
 */
package com.dalrotix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for Supabase (sign-in is not rebuilt). GoTrue under /auth/v1: e-mail sign-up (keeping the
 * metadata sent as `data`), password sign-in, token refresh, current user and sign-out, users in
 * memory. PostgREST under /rest/v1: a table's rows are those of `rest/<table>.json` in the data folder
 * and those the app wrote (in memory), read with `col=eq.value` filters, `select`, `order` and
 * `limit`, written with POST (an upsert on the table's key under `Prefer: resolution=merge-duplicates`).
 */
object Supabase : Handler {
    private class User(val id: String, val email: String, val password: String, val metadata: JsonObject, val createdAt: String)

    private val users = ConcurrentHashMap<String, User>()
    private val accessTokens = ConcurrentHashMap<String, User>()
    private val refreshTokens = ConcurrentHashMap<String, User>()
    private val written = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val keys = mapOf("profiles" to "id", "device_trials" to "device_id")
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    override fun handle(req: Request, data: DataFolder): Response? = when {
        req.path.startsWith("/auth/v1/") -> auth(req)
        req.path.startsWith("/rest/v1/") -> rest(req, data)
        else -> null
    }

    private fun auth(req: Request): Response {
        val body = req.bodyText().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        fun str(key: String) = body.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        return when ("${req.method} ${req.path}") {
            "POST /auth/v1/signup" -> {
                val email = str("email").trim().lowercase()
                when {
                    !EMAIL.matches(email) -> error(400, "validation_failed", "Unable to validate email address: invalid format")
                    str("password").length < 6 -> error(422, "weak_password", "Password should be at least 6 characters.")
                    users.containsKey(email) -> error(422, "user_already_exists", "User already registered")
                    else -> {
                        val user = User(UUID.randomUUID().toString(), email, str("password"),
                            body.getAsJsonObject("data") ?: JsonObject(), Instant.now().toString())
                        users[email] = user
                        Response.json(session(user))
                    }
                }
            }
            "POST /auth/v1/token" -> when (req.params["grant_type"]) {
                "password" -> users[str("email").trim().lowercase()]?.takeIf { it.password == str("password") }
                    ?.let { Response.json(session(it)) }
                    ?: error(400, "invalid_credentials", "Invalid login credentials")
                "refresh_token" -> refreshTokens.remove(str("refresh_token"))?.let { Response.json(session(it)) }
                    ?: error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                else -> error(400, "validation_failed", "unsupported_grant_type")
            }
            "GET /auth/v1/user" -> bearer(req)?.let { Response.json(userJson(it)) }
                ?: error(401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
            "POST /auth/v1/logout" -> {
                val user = bearer(req) ?: return error(401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
                accessTokens.values.removeIf { it === user }
                refreshTokens.values.removeIf { it === user }
                Response(204, "application/json", ByteArray(0))
            }
            else -> error(404, "not_found", "Not found")
        }
    }

    /**
     * Any token issued here is accepted until logout, unlike Supabase, whose access tokens expire;
     * the expires_in sent with the session is never enforced.
     */
    private fun bearer(req: Request): User? = req.header("authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }

    private fun session(user: User): Map<String, Any> {
        val access = "stand-in-access-" + UUID.randomUUID()
        val refresh = "stand-in-refresh-" + UUID.randomUUID()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return mapOf("access_token" to access, "token_type" to "bearer", "expires_in" to 3600,
            "expires_at" to Instant.now().epochSecond + 3600, "refresh_token" to refresh, "user" to userJson(user))
    }

    private fun userJson(user: User) = mapOf(
        "id" to user.id, "aud" to "authenticated", "role" to "authenticated", "email" to user.email,
        "email_confirmed_at" to user.createdAt, "created_at" to user.createdAt, "updated_at" to user.createdAt,
        "app_metadata" to mapOf("provider" to "email", "providers" to listOf("email")),
        "user_metadata" to user.metadata, "identities" to emptyList<Any>(),
    )

    private fun error(status: Int, code: String, message: String) =
        Response.json(mapOf("code" to status, "error_code" to code, "msg" to message), status)

    private fun rest(req: Request, data: DataFolder): Response {
        val table = req.path.removePrefix("/rest/v1/").trim('/')
        val mine = rows(table)
        // Only eq. filters apply; PostgREST's other operators (gt, like, in and so on) are ignored
        // here, so such queries return unfiltered rows.
        val filters = req.query.split('&').filter { it.contains("=eq.") }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter("=eq."), "UTF-8")
        }
        fun matches(row: JsonObject) = filters.all { (col, value) -> row.get(col)?.let(::text) == value }
        return when (req.method) {
            "GET" -> {
                val seeded = data.file("rest/$table.json").takeIf { it.isFile }
                    ?.let { JsonParser.parseString(it.readText()).asJsonArray.map { e -> e.asJsonObject } }.orEmpty()
                // A table with no seed file and no written rows answers an empty array, where
                // PostgREST answers an error for a table that does not exist.
                var rows = (seeded + synchronized(mine) { mine.toList() }).filter(::matches)
                req.params["order"]?.let { order ->
                    val col = order.substringBefore('.')
                    rows = rows.sortedWith(compareBy<JsonObject> { it.get(col)?.let(::sortKey) })
                    if (order.endsWith(".desc")) rows = rows.reversed()
                }
                req.params["limit"]?.toIntOrNull()?.let { rows = rows.take(it) }
                val columns = req.params["select"]?.takeIf { it != "*" }?.split(',')?.map { it.trim() }
                val out = JsonArray()
                rows.forEach { row -> out.add(if (columns == null) row else JsonObject().also { o -> columns.forEach { c -> row.get(c)?.let { o.add(c, it) } } }) }
                Response(200, "application/json; charset=utf-8", out.toString().toByteArray())
            }
            "POST" -> {
                val parsed = JsonParser.parseString(req.bodyText())
                val incoming = if (parsed.isJsonArray) parsed.asJsonArray.map { it.asJsonObject } else listOf(parsed.asJsonObject)
                val merge = req.header("prefer")?.contains("resolution=merge-duplicates") == true
                // Upserts and duplicate checks work only for the two tables listed in keys; rows
                // posted to any other table are always appended, whatever their primary key.
                val key = keys[table]
                synchronized(mine) {
                    for (row in incoming) {
                        val existing = key?.let { k -> mine.firstOrNull { it.get(k) != null && it.get(k) == row.get(k) } }
                        when {
                            existing == null -> mine.add(row.deepCopy())
                            merge -> row.entrySet().forEach { (k, v) -> existing.add(k, v) }
                            else -> return Response.json(mapOf("code" to "23505", "message" to "duplicate key value violates unique constraint"), 409)
                        }
                    }
                }
                Response(201, "application/json", ByteArray(0))
            }
            else -> Response.json(mapOf("message" to "method not allowed"), 405)
        }
    }

    /** Rows of a table the app wrote (for the other stand-ins, e.g. billing extending a profile). */
    fun rows(table: String): MutableList<JsonObject> =
        written.getOrPut(table) { java.util.Collections.synchronizedList(mutableListOf()) }

    private fun text(e: JsonElement): String = if (e.isJsonPrimitive) e.asString else e.toString()

    private fun sortKey(e: JsonElement): Comparable<*> =
        if (e.isJsonPrimitive && e.asJsonPrimitive.isNumber) e.asDouble else text(e)
}
