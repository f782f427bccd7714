package com.dalrotix.stubs

import java.io.File
import java.net.URLDecoder

/**
 * Stand-in for the plain file hosts (M3U lists, .txt and .json lists, APKs, raw.githubusercontent.com):
 * `https://<host>/<path>` is served from `<data>/files/<host>/<path>` as it stands (the query is
 * ignored); anything else is 404.
 */
object Files : Handler {
    override fun handle(req: Request, data: DataFolder): Response {
        val file = fileFor(data, req.host, req.path) ?: return Response.notFound()
        return Response(200, contentType(file.name), file.readBytes())
    }

    /** The data folder's file for [host] and URL [path], or null when there is none. */
    fun fileFor(data: DataFolder, host: String, path: String): File? {
        val root = data.file("files").canonicalFile
        val file = File(root, host.lowercase() + URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")).canonicalFile
        return file.takeIf { it.isFile && it.path.startsWith(root.path + File.separator) }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "m3u", "m3u8" -> "application/vnd.apple.mpegurl"
        "json" -> "application/json; charset=utf-8"
        "txt" -> "text/plain; charset=utf-8"
        "apk" -> "application/vnd.android.package-archive"
        "png" -> "image/png"
        else -> "application/octet-stream"
    }
}

/**
 * Stand-in for the GitHub contents API (api.github.com/repos/{user}/{repo}/contents[/{dir}][?ref=]):
 * lists the repository's files as the data folder holds them under
 * `files/raw.githubusercontent.com/{user}/{repo}/{branch}/`; without ref the branch is "main", or the
 * repository's only folder.
 */
object GitHubApi : Handler {
    private val CONTENTS = Regex("^/repos/([^/]+)/([^/]+)/contents/?(.*)$")

    override fun handle(req: Request, data: DataFolder): Response {
        val m = CONTENTS.find(req.path) ?: return notFound()
        val (user, repo, dir) = m.destructured
        val repoDir = data.file("files/raw.githubusercontent.com/$user/$repo")
        val branch = req.params["ref"] ?: repoDir.list()?.singleOrNull() ?: "main"
        val folder = File(repoDir, "$branch/$dir").takeIf { it.isDirectory } ?: return notFound()
        val raw = "https://raw.githubusercontent.com/$user/$repo/$branch/"
        val entries = folder.listFiles().orEmpty().sortedBy { it.name }.map { f ->
            val path = (if (dir.isEmpty()) "" else "${dir.trimEnd('/')}/") + f.name
            mapOf(
                "name" to f.name, "path" to path, "type" to if (f.isDirectory) "dir" else "file",
                "size" to if (f.isFile) f.length() else 0L,
                "download_url" to if (f.isFile) raw + path else null,
                "url" to "https://api.github.com/repos/$user/$repo/contents/$path?ref=$branch",
            )
        }
        return Response.json(entries)
    }

    private fun notFound() = Response.json(mapOf("message" to "Not Found"), 404)
}
