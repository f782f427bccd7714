package com.dalrotix.stubs

import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for media-service.example: device registration and check (/api/devices/register, check)
 * and stream sessions (/api/streams/start, heartbeat, stop) in memory. A user may watch on at most
 * [SCREENS] devices at once: a start from another device past that answers 403.
 */
object MediaService : Handler {
    private const val SCREENS = 2
    private val devices = ConcurrentHashMap<String, MutableSet<String>>()
    /** Open streams of each user: device id to stream id. */
    private val streams = ConcurrentHashMap<String, MutableMap<String, String>>()

    override fun handle(req: Request, data: DataFolder): Response? {
        if (req.path == "/api/devices/check" && req.method == "GET") {
            val valid = devices[req.params["user_id"]]?.contains(req.params["device_id"]) == true
            return Response.json(mapOf("valid" to valid, "is_admin" to false))
        }
        if (req.method != "POST") return null
        val body = JsonParser.parseString(req.bodyText().ifBlank { "{}" }).asJsonObject
        val user = body.get("user_id")?.asString.orEmpty()
        val device = body.get("device_id")?.asString.orEmpty()
        if (user.isBlank() || device.isBlank()) return Response.json(mapOf("error" to "user_id e device_id são obrigatórios."), 400)
        val open = streams.getOrPut(user) { ConcurrentHashMap() }
        return when (req.path) {
            "/api/devices/register" -> {
                devices.getOrPut(user) { ConcurrentHashMap.newKeySet() }.add(device)
                Response.json(mapOf("success" to true, "is_admin" to false))
            }
            "/api/streams/start" -> synchronized(open) {
                if (device !in open && open.size >= SCREENS) {
                    Response.json(mapOf("error" to "Limite de $SCREENS telas simultâneas atingido. Pause a reprodução em outro dispositivo para assistir aqui."), 403)
                } else {
                    val id = UUID.randomUUID().toString()
                    open[device] = id
                    Response.json(mapOf("sessionId" to id))
                }
            }
            "/api/streams/heartbeat" -> Response.json(mapOf("ok" to (device in open)), if (device in open) 200 else 404)
            "/api/streams/stop" -> {
                // A stop names its session when it has one: a later session of the device stays open.
                body.get("stream_id")?.asString?.let { open.remove(device, it) } ?: open.remove(device)
                Response.json(mapOf("ok" to true))
            }
            else -> null
        }
    }
}
