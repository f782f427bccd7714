package com.dalrotix.stubs

import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URLDecoder

/**
 * Stand-in servers: one HTTP/1.1 request as the stand-in received it, whichever host it was meant for.
 * [path] has no query; [params] holds the decoded query (first value of each name).
 */
class Request(
    val method: String,
    val scheme: String,
    val host: String,
    val port: Int,
    val path: String,
    val query: String,
    val headers: Map<String, String>,
    val body: ByteArray,
) {
    val params: Map<String, String> = parseForm(query)
    val url: String get() = "$scheme://$host$path" + if (query.isEmpty()) "" else "?$query"
    fun header(name: String): String? = headers[name.lowercase()]
    fun bodyText(): String = String(body, Charsets.UTF_8)
}

/** An answer; [body] is sent with its exact Content-Length. */
class Response(
    val status: Int,
    val contentType: String,
    val body: ByteArray,
    val headers: Map<String, String> = emptyMap(),
) {
    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()
        fun json(value: Any?, status: Int = 200) =
            Response(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())
        fun text(text: String, status: Int = 200, type: String = "text/plain; charset=utf-8") =
            Response(status, type, text.toByteArray())
        fun notFound() = text("Not found", 404)
    }
}

/** Decodes `a=1&b=x%20y` (also a request body of that form); the first value of a name wins. */
fun parseForm(s: String): Map<String, String> {
    val out = LinkedHashMap<String, String>()
    for (part in s.split('&')) {
        if (part.isEmpty()) continue
        out.putIfAbsent(URLDecoder.decode(part.substringBefore('='), "UTF-8"), URLDecoder.decode(part.substringAfter('=', ""), "UTF-8"))
    }
    return out
}

/** Reads one CRLF- (or LF-) terminated line as ISO-8859-1, or null at end of stream. */
fun readLine(input: InputStream): String? {
    val buf = ByteArrayOutputStream()
    while (true) {
        val b = input.read()
        if (b < 0) return if (buf.size() == 0) null else buf.toString(Charsets.ISO_8859_1)
        if (b == '\n'.code) return buf.toString(Charsets.ISO_8859_1).removeSuffix("\r")
        buf.write(b)
    }
}

/** Reads header lines up to the blank line, names lowercased. */
fun readHeaders(input: InputStream): Map<String, String> {
    val headers = LinkedHashMap<String, String>()
    while (true) {
        val line = readLine(input) ?: break
        if (line.isEmpty()) break
        headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':', "").trim()
    }
    return headers
}

/** Reads a request body given by Content-Length or chunked transfer coding. */
fun readBody(input: InputStream, headers: Map<String, String>): ByteArray {
    if (headers["transfer-encoding"]?.contains("chunked", ignoreCase = true) == true) {
        val out = ByteArrayOutputStream()
        while (true) {
            val size = (readLine(input) ?: break).substringBefore(';').trim().toInt(16)
            if (size == 0) { readHeaders(input); break }
            out.write(input.readNBytes(size))
            readLine(input)
        }
        return out.toByteArray()
    }
    val length = headers["content-length"]?.toIntOrNull() ?: 0
    return input.readNBytes(length)
}

private val REASONS = mapOf(200 to "OK", 201 to "Created", 204 to "No Content", 400 to "Bad Request",
    401 to "Unauthorized", 403 to "Forbidden", 404 to "Not Found", 405 to "Method Not Allowed",
    429 to "Too Many Requests", 500 to "Internal Server Error", 502 to "Bad Gateway")

fun writeResponse(out: OutputStream, r: Response, head: Boolean, keepAlive: Boolean) {
    val sb = StringBuilder("HTTP/1.1 ${r.status} ${REASONS[r.status] ?: "Status"}\r\n")
    sb.append("Content-Type: ${r.contentType}\r\nContent-Length: ${r.body.size}\r\n")
    sb.append("Connection: ${if (keepAlive) "keep-alive" else "close"}\r\n")
    r.headers.forEach { (k, v) -> sb.append("$k: $v\r\n") }
    sb.append("\r\n")
    out.write(sb.toString().toByteArray(Charsets.ISO_8859_1))
    if (!head) out.write(r.body)
    out.flush()
}
