/*
 * Derives a stable ranking identity for a playable stream from its URL, provider name, addon URL
 * and free-text hints. identify unwraps proxy URLs, reads the protocol and normalized host, and
 * sorts the stream into container, quality and audio tiers by substring checks. It then asks
 * buildProviderKey for a provider key and a shareability flag, and hashes all of these fields into
 * sourceKey. A source counts as private if the explicit flag says so, or if its provider name or
 * credential- or Xtream-shaped URL suggests it. Private sources are hashed with localSalt and
 * marked not shareable. No state is kept between calls.
 */
package com.dalrotix.app.data.ranking

import java.net.URL
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale

/**
 * Builds stable source identities.
 *
 * Private user sources (custom M3U/Xtream) get a salted local provider key
 * and isShareableGlobally = false.
 */
object SourceIdentityMapper {

    /**
     * Returns the first length hex digits of the SHA-256 digest, capped at 64; for example, length
     * 16 covers the first 8 bytes. If hashing fails, it returns the 8-digit hex of hashCode and
     * ignores length.
     */
    fun sha256Hex(input: String, length: Int = 24): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
            bytes.joinToString(separator = "") { byte ->
                "%02x".format(Locale.ROOT, byte)
            }.take(minOf(length, bytes.size * 2))
        } catch (_: Throwable) {
            input.hashCode().toUInt().toString(16).padStart(8, '0')
        }
    }

    fun unwrapStreamUrl(rawUrl: String): String {
        // Anything after the first '|' is dropped, so options appended to the URL do not change
        // its identity.
        var value = rawUrl.trim().substringBefore("|").trim()
        if (value.isBlank()) return ""

        // Local proxy URLs: use the decoded target URL as the source identity.
        if (value.contains("/proxy?") && value.contains("url=")) {
            val encoded = value.substringAfter("url=").substringBefore("&")
            value = try {
                URLDecoder.decode(encoded, "UTF-8").trim()
            } catch (_: Throwable) {
                // A malformed percent escape makes decoding throw, so the still-encoded value is
                // kept.
                encoded.trim()
            }
        }

        return value
    }

    fun normalizeHost(rawHost: String): String {
        var host = rawHost.lowercase(Locale.ROOT)
            .removePrefix("www.")
            .substringBefore(":")
            .trim()
        if (host.isBlank()) return "unknown"

        val parts = host.split(".").toMutableList()
        if (parts.size >= 3) {
            parts[0] = parts[0]
                .replace(Regex("\\d{1,4}$"), "N")
                .replace(Regex("^(s|srv|node|cdn|edge|v|sv)\\d+", RegexOption.IGNORE_CASE), "$1N")
        }
        host = parts.joinToString(".")
        return host
    }

    fun normalizeQualityTier(quality: String?, textHint: String = ""): String {
        val hay = ("${quality.orEmpty()} $textHint").uppercase(Locale.ROOT)
        // The first match wins, so "4K 1080p" gives "4k". All tests are plain substring checks, so
        // any text containing "SD" gives "480p". With no match the tier defaults to "hd".
        return when {
            hay.contains("2160P") || hay.contains("4K") || hay.contains("UHD") -> "4k"
            hay.contains("1080P") || hay.contains("FHD") -> "1080p"
            hay.contains("720P") -> "720p"
            hay.contains("480P") || hay.contains("SD") -> "480p"
            else -> "hd"
        }
    }

    fun normalizeAudioTier(textHint: String = ""): String {
        val hay = textHint.uppercase(Locale.ROOT)
        return when {
            // DUAL is tested before the dub and subtitle keywords, so "DUAL DUB" gives "dual".
            // "DUB" is tested before "SUB".
            hay.contains("DUAL") -> "dual"
            hay.contains("DUBLADO") || hay.contains("DUB") || hay.contains("PT-BR") ||
                hay.contains("PTBR") || hay.contains("PORTUGUES") -> "dub"
            hay.contains("LEGENDADO") || hay.contains("LEG") || hay.contains("SUB") -> "leg"
            else -> "orig"
        }
    }

    fun isPrivateUserSource(
        providerName: String? = null,
        streamUrl: String? = null,
        explicitPrivate: Boolean? = null
    ): Boolean {
        // An explicit flag overrides every heuristic, including false for a name that contains
        // "m3u".
        if (explicitPrivate != null) return explicitPrivate
        val provider = providerName.orEmpty().lowercase(Locale.ROOT)
        if (provider.contains("sua m3u") ||
            provider.contains("lista iptv") ||
            provider.contains("xtream") ||
            provider.contains("m3u") ||
            provider.contains("privad") ||
            provider.contains("pessoal") ||
            provider.contains("direto da lista")
        ) return true

        val unwrapped = unwrapStreamUrl(streamUrl.orEmpty())
        // Matches user:password@ credentials in the URL authority.
        if (Regex("https?://[^/@]+:[^/@]+@", RegexOption.IGNORE_CASE).containsMatchIn(unwrapped)) {
            return true
        }
        // Matches paths like /live/user/pass/123: three segments with a numeric last one.
        if (Regex("/(movie|series|live)/[^/]+/[^/]+/\\d+", RegexOption.IGNORE_CASE).containsMatchIn(unwrapped)) {
            return true
        }
        return false
    }

    fun buildProviderKey(
        providerName: String? = null,
        addonUrl: String? = null,
        streamUrl: String? = null,
        explicitPrivate: Boolean? = null,
        localSalt: String = "local"
    ): Pair<String, Boolean> {
        if (isPrivateUserSource(providerName, streamUrl, explicitPrivate)) {
            // The host comes from addonUrl if present, otherwise from the stream URL; any parse
            // failure gives "local".
            val hostPart = runCatching {
                val url = addonUrl ?: streamUrl.orEmpty()
                val clean = unwrapStreamUrl(url)
                if (clean.startsWith("http", ignoreCase = true)) normalizeHost(URL(clean).host) else "local"
            }.getOrDefault("local")
            // The salt, host and lowercased provider name together yield a 16-hex key, so the same
            // private list gets different keys under different salts.
            val raw = "$localSalt|$hostPart|${providerName.orEmpty().lowercase(Locale.ROOT)}"
            return "private:${sha256Hex(raw, 16)}" to false
        }

        val cleanProvider = providerName.orEmpty().trim()
        val lower = cleanProvider.lowercase(Locale.ROOT)
        // Built-in provider names are checked before the addon host, so a known name wins over its
        // URL.
        when {
            lower.contains("saimo") -> return "builtin:saimo_vod" to true
            lower.contains("myembed") || lower.contains("watchplay") -> return "builtin:myembed" to true
            lower.contains("rei dos canais") || lower.contains("reidoscanais") -> return "builtin:reidoscanais" to true
        }

        if (!addonUrl.isNullOrBlank() && addonUrl.startsWith("http", ignoreCase = true)) {
            runCatching { normalizeHost(URL(addonUrl).host) }.getOrNull()?.let { return "addon:$it" to true }
        }

        // Strips accents after NFD decomposition and turns non-alphanumeric runs into underscores,
        // capped at 32 characters; "Canal Ação+" becomes "canal_acao".
        val normalizedName = Normalizer.normalize(lower, Normalizer.Form.NFD)
            .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
            .take(32)
        if (normalizedName.isNotBlank()) return "addon:$normalizedName" to true

        // Reached only with a blank provider name and no usable addon URL. A blank or non-URL
        // stream makes URL() throw, which gives "addon:unknown".
        return runCatching { "host:${normalizeHost(URL(unwrapStreamUrl(streamUrl.orEmpty())).host)}" to true }
            .getOrDefault("addon:unknown" to true)
    }

    fun identify(
        streamUrl: String,
        providerName: String? = null,
        addonUrl: String? = null,
        detailsText: String? = null,
        quality: String? = null,
        format: String? = null,
        explicitPrivate: Boolean? = null,
        localSalt: String = "local"
    ): SourceIdentity {
        val cleanUrl = unwrapStreamUrl(streamUrl)
        val hint = "${providerName.orEmpty()} ${detailsText.orEmpty()} ${quality.orEmpty()}"

        // These defaults stand when the URL is not http(s) or fails to parse.
        var protocol = "https"
        var host = "unknown"
        if (cleanUrl.startsWith("http://", true) || cleanUrl.startsWith("https://", true)) {
            runCatching {
                val url = URL(cleanUrl)
                protocol = url.protocol.lowercase(Locale.ROOT)
                host = normalizeHost(url.host)
            }
        }

        val lower = cleanUrl.lowercase(Locale.ROOT)
        val path = lower.substringBefore("?")
        val container = when {
            // A given format overrides detection. The checks run in order, so ".m3u8" is matched
            // before ".ts". The ".txt" test looks only at the part before the query.
            !format.isNullOrBlank() -> format.trim().lowercase(Locale.ROOT)
            cleanUrl.contains(".m3u8", true) || cleanUrl.contains("/cdn/hls/", true) || path.endsWith(".txt") -> "hls"
            cleanUrl.contains(".mkv", true) -> "mkv"
            cleanUrl.contains(".ts", true) -> "ts"
            cleanUrl.contains(".mp4", true) -> "mp4"
            else -> "stream"
        }
        val qualityTier = normalizeQualityTier(quality, hint)
        val audioTier = normalizeAudioTier(hint)
        // Delivery depends only on the container.
        val delivery = if (container == "hls") "hls" else "direct"
        // The raw streamUrl is passed on, since buildProviderKey does its own unwrapping.
        val (providerKey, shared) = buildProviderKey(
            providerName = providerName,
            addonUrl = addonUrl,
            streamUrl = streamUrl,
            explicitPrivate = explicitPrivate,
            localSalt = localSalt
        )
        // The "v1" prefix for shared sources and "priv_<salt>" for private ones keep the two key
        // spaces apart. Identical field values always give the same sourceKey.
        val identityHash = "src_${sha256Hex(
            buildString {
                append(if (shared) "v1" else "priv_$localSalt")
                append("|")
                append(providerKey)
                append("|")
                append(host)
                append("|")
                append(protocol)
                append("|")
                append(container)
                append("|")
                append(qualityTier)
                append("|")
                append(audioTier)
                append("|")
                append(delivery)
            },
            24
        )}"

        // The player engine is fixed to LIBVLC whatever the container.
        return SourceIdentity(
            sourceKey = identityHash,
            providerKey = providerKey,
            playerEngine = PlayerEngineType.LIBVLC,
            protocol = protocol,
            containerFormat = container,
            qualityTier = qualityTier,
            audioTier = audioTier,
            deliveryKind = delivery,
            isShareableGlobally = shared
        )
    }
}
