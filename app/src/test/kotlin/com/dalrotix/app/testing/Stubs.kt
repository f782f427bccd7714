package com.dalrotix.app.testing

import java.io.File
import java.net.BindException
import java.nio.file.Files

/**
 * Test support: starts the stand-in servers (stubs/) once per test JVM and gives tests its data folder
 * (format in README.md). The app's calls reach the stand-in through the proxy and trust settings in
 * surefire's argLine. The stand-in is loaded by the system class loader, outside Robolectric's sandbox,
 * so one instance serves every test class.
 */
object Stubs {
    /** The data folder the stand-in answers from; it reads it afresh on every request. */
    val data: File by lazy { System.getProperty("stubs.data")?.let(::File) ?: start(Files.createTempDirectory("stubs").toFile()) }

    /** Writes [text] to [path] in the data folder. */
    fun write(path: String, text: String) {
        File(data, path).apply { parentFile.mkdirs() }.writeText(text)
    }

    /** Starts the stand-in on [dir]; [data] is that folder from then on. */
    fun start(dir: File): File {
        val loader = ClassLoader.getSystemClassLoader()
        val folderClass = loader.loadClass("com.dalrotix.stubs.DataFolder")
        val folder = folderClass.getConstructor(File::class.java).newInstance(dir)
        val make = { port: Int ->
            loader.loadClass("com.dalrotix.stubs.StubServer").getConstructor(folderClass, Int::class.java).newInstance(folder, port)
        }
        // The reserved port may have been taken meanwhile; then any free one, and the proxy settings follow it.
        val server = try {
            make(System.getProperty("https.proxyPort").toInt())
        } catch (e: java.lang.reflect.InvocationTargetException) {
            if (e.cause !is BindException) throw e
            make(0)
        }
        server.javaClass.getMethod("start").invoke(server)
        val port = server.javaClass.getMethod("getPort").invoke(server).toString()
        listOf("http", "https").forEach { System.setProperty("$it.proxyPort", port) }
        System.setProperty("stubs.data", dir.path)
        return dir
    }
}
