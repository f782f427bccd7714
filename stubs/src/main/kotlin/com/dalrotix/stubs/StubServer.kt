package com.dalrotix.stubs

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/**
 * Stand-in for every server the app calls: an HTTP proxy on 127.0.0.1. The app's JVM sends its calls
 * here through the standard proxy settings (http(s).proxyHost/Port). `CONNECT host:port` is answered by
 * taking the TLS handshake itself with stubs.p12, whose names cover the hosts the app calls (the app
 * trusts it through javax.net.ssl.trustStore=stubs-trust.p12); plain http arrives as absolute-URI
 * requests. Each request goes to the first of [ROUTES] that answers it, computed from [data].
 */
class StubServer(val data: DataFolder, port: Int = 0) {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    private val tls = SSLContext.getInstance("TLS").apply {
        val store = KeyStore.getInstance("PKCS12")
        StubServer::class.java.getResourceAsStream("/stubs.p12")!!.use { store.load(it, PASSWORD) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD) }
        init(keys.keyManagers, null, null)
    }.socketFactory

    fun start(): StubServer {
        thread(isDaemon = true, name = "stub-server-$port") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true, name = "stub-conn") { serve(socket) }
            }
        }
        return this
    }

    fun stop() = server.close()

    /** The first route whose hosts take [req] and whose handler answers it; else 404. */
    fun handle(req: Request): Response = try {
        ROUTES.firstNotNullOfOrNull { route ->
            if (route.hosts.isEmpty() || req.host.lowercase() in route.hosts) route.handler.handle(req, data) else null
        } ?: Response.notFound()
    } catch (e: Exception) {
        System.err.println("stand-in: ${req.method} ${req.url} failed: $e")
        Response.text("Stand-in error: $e", 500)
    }

    private fun serve(socket: Socket) = try {
        socket.use { talk(socket, BufferedInputStream(socket.getInputStream()), socket.getOutputStream(), "http", null, 80) }
    } catch (e: javax.net.ssl.SSLException) {
        System.err.println("stand-in: TLS failed: $e (is the host in stubs/keystore.sh?)")
    } catch (_: Exception) {
        // The client went away.
    }

    private fun talk(raw: Socket, input: InputStream, output: OutputStream, scheme: String, tunnelHost: String?, tunnelPort: Int) {
        while (true) {
            val line = readLine(input) ?: return
            if (line.isBlank()) continue
            val parts = line.split(' ')
            val method = parts[0].uppercase()
            val target = parts.getOrElse(1) { "/" }
            val headers = readHeaders(input)
            if (method == "CONNECT") {
                output.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                output.flush()
                val ssl = tls.createSocket(raw, "localhost", raw.port, true) as SSLSocket
                ssl.useClientMode = false
                ssl.startHandshake()
                val port = target.substringAfterLast(':').toIntOrNull() ?: 443
                return talk(raw, BufferedInputStream(ssl.inputStream), ssl.outputStream, "https", target.substringBeforeLast(':'), port)
            }
            val body = readBody(input, headers)
            val req = if (target.startsWith("http://", true) || target.startsWith("https://", true)) {
                val uri = URI(target)
                val port = if (uri.port > 0) uri.port else if (uri.scheme.equals("https", true)) 443 else 80
                Request(method, uri.scheme.lowercase(), uri.host, port, uri.rawPath.ifEmpty { "/" }, uri.rawQuery ?: "", headers, body)
            } else {
                val hostHeader = headers["host"] ?: tunnelHost ?: "localhost"
                val port = hostHeader.substringAfter(':', "").toIntOrNull() ?: tunnelPort
                Request(method, scheme, hostHeader.substringBefore(':'), port, target.substringBefore('?'), target.substringAfter('?', ""), headers, body)
            }
            val keepAlive = !line.endsWith("HTTP/1.0") && headers["connection"]?.equals("close", true) != true
            writeResponse(output, handle(req), method == "HEAD", keepAlive)
            if (!keepAlive) return
        }
    }

    companion object {
        private val PASSWORD = "changeit".toCharArray()
    }
}

/**
 * Runs the stand-in as its own process: `<data folder> [port]` (port 8080 by default). The app's JVM
 * then needs the flags printed below.
 */
fun main(args: Array<String>) {
    val dir = File(args.getOrElse(0) { "stubs/data" }).absoluteFile
    val server = StubServer(DataFolder(dir), args.getOrNull(1)?.toInt() ?: 8080).start()
    val trust = File(StubServer::class.java.getResource("/stubs-trust.p12")!!.toURI())
    println("DalroTix stand-in on 127.0.0.1:${server.port}, data $dir. App JVM flags:")
    println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${server.port} -Dhttps.proxyHost=127.0.0.1 " +
        "-Dhttps.proxyPort=${server.port} -Djavax.net.ssl.trustStore=$trust -Djavax.net.ssl.trustStorePassword=changeit")
    Thread.currentThread().join()
}
