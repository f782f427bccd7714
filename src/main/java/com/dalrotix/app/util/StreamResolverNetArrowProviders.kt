package com.dalrotix.app.util

import android.content.Context
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.util.Locale

/*
 * The provider-list version of StreamResolver.resolveStream: it queries only the playlist URLs
 * that match a NetArrowApi provider, and "arrow_api" servers through opensubtitlesSearchByToken.
 * Neither the provider catalogue (names are known from the ranking below, addresses are not) nor
 * that search API is in the tree, so this file stays outside the build; resolveStream runs
 * resolveStreamBlock.
 */

internal suspend fun StreamResolver.resolveStreamFromNetArrowProviders(
    context: Context,
    tmdbId: String? = null,
    title: String? = null,
    year: String? = null,
    type: String? = null,
    seasonNum: Int? = null,
    episodeNum: Int? = null,
    onProgress: ((List<StreamSource>) -> Unit)? = null
): StreamResolutionState = withContext(Dispatchers.IO) {
    val cleanTitle = title?.trim()?.removePrefix("[")?.removeSuffix("]")?.trim() ?: ""
    var cleanYear = year?.trim() ?: ""
    
    // Fallback: extrai o ano se ele estiver grudado no título (formato "Nome (YYYY)" ou "Nome - YYYY")
    if (cleanYear.isBlank() || cleanYear == "null" || cleanYear == "0") {
        // Example: "Dune (2021)" and "Dune - 2021" both yield "2021". Only the year is taken;
        // cleanTitle keeps the year text.
        val yearMatch = Regex("[(\\s-](\\d{4})[)\\s]?$").find(cleanTitle) ?: 
                       Regex("[\\s-](\\d{4})[)\\s]?$").find(cleanTitle)
        if (yearMatch != null) {
            cleanYear = yearMatch.groupValues[1]
        }
    }
    // Example: tmdbId "550", title "Fight Club", year "1999", type "Movie" and no season or
    // episode give "550|fight club|1999|movie|0|0". A null season or episode and an explicit 0
    // produce the same key.
    val cacheKey = buildString {
        append(tmdbId.orEmpty().trim())
        append('|')
        append(cleanTitle.lowercase(Locale.ROOT))
        append('|')
        append(cleanYear)
        append('|')
        append(type.orEmpty().trim().lowercase(Locale.ROOT))
        append('|')
        append(seasonNum ?: 0)
        append('|')
        append(episodeNum ?: 0)
    }
    val cachedPair = resolvedStreamsMemoryCache[cacheKey]
    if (cachedPair != null && System.currentTimeMillis() - cachedPair.first < RESOLVED_CACHE_TTL_MS) {
        val cached = cachedPair.second
        if (cached.isNotEmpty()) {
            return@withContext StreamResolutionState(foundStreams = cached)
        }
    }

    val addonSharedPrefs = context.getSharedPreferences("Aplicativo", Context.MODE_PRIVATE)
    val dalroTixSharedPrefs = context.getSharedPreferences("DalroTix", Context.MODE_PRIVATE)
    
    var addonsAddress = addonSharedPrefs.getString("addons_address", null)
    var stremioManualUrl = dalroTixSharedPrefs.getString("stremio_addon_url", null)
    var userStremioUrl = dalroTixSharedPrefs.getString("user_stremio_url", null)
    var activeAddonUrl = getActiveAddonUrl(context)

    // 1. Resgate e acoplamento dos Addons sincronizados
    val cachedSyncedJson = GlobalAddonSyncManager.fetchGlobalJson(context)
    if (!cachedSyncedJson.isNullOrBlank()) {
        try {
            val arr = JSONArray(cachedSyncedJson)
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                if (item.optBoolean("isEnabled", true)) {
                    var urlVal = item.optString("urlOrPayload")
                    if (urlVal.equals("null", ignoreCase = true) || urlVal.isBlank()) {
                        urlVal = GlobalAddonSyncManager.normalizeAddonUrl(item.optString("url", "")) ?: ""
                    }
                    if (urlVal.isNullOrBlank()) urlVal = item.optString("url", "")
                    val cleanVal = urlVal.trim().removeSuffix("/")
                    if (cleanVal.isNotBlank()) {
                        // Each synced addon is put at the front, so later array entries end up
                        // ahead of earlier ones. Example: addonsAddress "a" with synced [x, y]
                        // becomes "y,x,a". The string is split again on every iteration.
                        val currentAddons = addonsAddress?.split(",")?.toMutableList() ?: mutableListOf()
                        if (!currentAddons.contains(cleanVal)) {
                            currentAddons.add(0, cleanVal)
                            addonsAddress = currentAddons.joinToString(",")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Swallow parse error
        }
    }
    
    val animeUrlsRaw = setOf(
        "https://nf71337-netmirror.hayu.site",
        "https://anime-api.example/api"
    )
    val normalizedAnimeUrls = HashSet<String>()
    for (anUrl in animeUrlsRaw) {
        normalizedAnimeUrls.add(anUrl.lowercase(Locale.ROOT).trim().removeSuffix("/"))
    }

    val fetchedStreams = mutableListOf<StreamSource>()
    val seenStreamUrls = mutableSetOf<String>()
    val baseTmdbId = tmdbId?.trim().orEmpty()
    val baseTitle = cleanTitle
    val baseYear = cleanYear.toIntOrNull()
    // A season or episode number marks the request as an episode even when type says
    // otherwise.
    val isTvEpisode = type == "series" || seasonNum != null || episodeNum != null

    // Mapeamento do ID do Stremio/TMDB e filtragem pela Playlist Aplicativo (addons_address)
    var resolvedImdbId: String? = null
    val aplicativoPlaylistUrls = mutableListOf<String>()
    
    if (!addonsAddress.isNullOrBlank()) {
        aplicativoPlaylistUrls.addAll(addonsAddress.split(",").filter { it.isNotBlank() })
    }
    if (!stremioManualUrl.isNullOrBlank()) {
        // Each prepend pushes earlier entries back, so the final order is active, user,
        // manual, then addons_address. Only the user and active URLs are checked for
        // duplicates before insertion.
        aplicativoPlaylistUrls.add(0, stremioManualUrl)
    }
    if (!userStremioUrl.isNullOrBlank() && !aplicativoPlaylistUrls.contains(userStremioUrl)) {
        aplicativoPlaylistUrls.add(0, userStremioUrl)
    }
    if (!activeAddonUrl.isNullOrBlank() && !aplicativoPlaylistUrls.contains(activeAddonUrl)) {
        aplicativoPlaylistUrls.add(0, activeAddonUrl)
    }

    val selectedServers = mutableListOf<Pair<String, String>>()
    val seenAddonKeys = mutableSetOf<String>()

    fun addSelectedServer(sType: String?, rawUrl: String?) {
        if (rawUrl.isNullOrBlank()) return
        val trimmed = rawUrl.trim().removeSuffix("/")
        if (trimmed.isBlank()) return
        val lower = trimmed.lowercase()
        val typeKey = sType?.lowercase() ?: "default"
        // The key combines type and lowercased URL, so one URL can be queried once per server
        // type but not twice under the same type.
        if (seenAddonKeys.add("$typeKey:$lower")) {
            selectedServers.add(typeKey to trimmed)
        }
    }

    // Encontra os servidores em ordem de prioridade respeitando os pedidos do usuário
    val serversToSearchIndices = mutableSetOf<Int>()
    // Only playlist URLs that equal a known provider URL become servers. The match ignores
    // case, surrounding spaces and one trailing slash. Other playlist entries are dropped
    // here.
    for (appUrl in aplicativoPlaylistUrls) {
        val idx = NetArrowApi.providers.indexOfFirst {
            it.url.lowercase().trim().removeSuffix("/") == appUrl.lowercase().trim().removeSuffix("/")
        }
        if (idx != -1) {
            serversToSearchIndices.add(idx)
        }
    }

    // sortedBy is stable and the set keeps insertion order, so providers with the same rank,
    // including every unlisted name at 11, stay in playlist order. Episodes and movies use
    // different rankings.
    val finalIndices = serversToSearchIndices.toList().sortedBy { idx ->
        if (isTvEpisode) when (NetArrowApi.providers[idx].name) {
            "Lazera" -> 0
            "ColdWill" -> 1
            "Skybik" -> 2
            "Subtitles" -> 3
            "Vibe" -> 4
            "Sheckwave" -> 5
            "A111a" -> 6
            "Cookie" -> 7
            "Hubble" -> 8
            "Cradle" -> 9
            "Vortex" -> 10
            else -> 11
        } else when (NetArrowApi.providers[idx].name) {
            "ColdWill" -> 0
            "Skybik" -> 1
            "Lazera" -> 2
            "Subtitles" -> 3
            "Sheckwave" -> 4
            "Vibe" -> 5
            "A111a" -> 6
            "Cookie" -> 7
            "Hubble" -> 8
            "Cradle" -> 9
            "Vortex" -> 10
            else -> 11
        }
    }

    val isPremiumMaster = GlobalAddonSyncManager.isPremiumMaster(context)
    // For premium users the manual and active URLs go in first as Stremio servers, ahead of
    // every provider, even when they match no known provider.
    if (isPremiumMaster && (!activeAddonUrl.isNullOrBlank() || !stremioManualUrl.isNullOrBlank())) {
        addSelectedServer("stremio", stremioManualUrl)
        if (!activeAddonUrl.isNullOrBlank()) {
            addSelectedServer("stremio", activeAddonUrl)
        }
    }

    for (idx in finalIndices) {
        val p = NetArrowApi.providers[idx]
        addSelectedServer(if (p.isStremio) "stremio" else "arrow_api", p.url)
    }

    // With no matching server, the call returns an empty state without any network request.
    if (selectedServers.isEmpty()) {
        return@withContext StreamResolutionState()
    }

    // A non-numeric tmdbId, such as an IMDb "tt" id, falls through to a title and year search.
    val resolvedTargetTmdbId: Int? = baseTmdbId.toIntOrNull() ?: TmdbHttpClient.fetchTmdbIdByTitle(
        title = baseTitle,
        year = baseYear,
        type = if (isTvEpisode) "series" else "movie"
    )

    // This lookup needs a numeric tmdbId. With only a title, resolvedImdbId stays null and
    // Stremio servers receive a "tmdb:" id.
    if (resolvedImdbId.isNullOrBlank()) {
        resolvedImdbId = baseTmdbId.toIntOrNull()?.let {
            TmdbHttpClient.fetchExternalImdbId(it, if (isTvEpisode) "series" else "movie")
        }
    }

    // Waits for every launched server, so total time follows the slowest server. Each server's
    // failure is swallowed on its own and does not cancel the others.
    coroutineScope {
        selectedServers.forEach { (sType, sUrl) ->
            launch {
                try {
                    val lowerUrl = sUrl.lowercase()
                    val isAnime = normalizedAnimeUrls.contains(lowerUrl)
                    val currentCleanTitle = baseTitle.lowercase()
                            .replace(" ho", "") // Remove " ho" do título, ex: "Attack on Titan Ho" -> "attack on titan"

                    // This can block for up to about 3.5 seconds on a manifest fetch the first
                    // time a URL is seen in 30 minutes. The URL is passed as both base and
                    // name, so the domain heuristics only see the URL.
                    val capabilities = if (sType == "custom_json") null else getAddonCapabilities(sUrl, sUrl)

                    // Regra 1: Anti-Anime (APENAS PARA FILMES; NÃO PULA EPISÓDIOS DE ANIMES NAS PLAYLISTS!)
                    if (!isAnime && !(sUrl.contains("froststream", true)) && !isTvEpisode && (currentCleanTitle.contains("-kun") || currentCleanTitle.contains("quintillionaire") || currentCleanTitle.contains("calabozosy") || currentCleanTitle.contains("anime"))) {
                        return@launch
                    }

                    // Regra 2: Bloqueia tentativas para servidores Stremio que não suportam a categorização solicitada
                    if (sType == "stremio" && capabilities != null) {
                        if (isTvEpisode && !capabilities.supportsSeries) {
                            return@launch
                        }
                        if (!isTvEpisode && !capabilities.supportsMovies) {
                            return@launch
                        }
                    }

                    val newStreams = when (sType) {
                        "stremio" -> {
                            val rawIdStr = resolvedImdbId ?: "tmdb:$baseTmdbId"
                            // Builds "<id>:<season>:<episode>" with season and episode
                            // defaulting to 1, e.g. "tt0944947:2:5". A "tmdb:" id goes out
                            // unchanged only when the manifest declared TMDB ids. Otherwise an
                            // IMDb id is looked up, and the bare TMDB number is the last
                            // fallback.
                            val customStremioId = if (isTvEpisode && sType == "stremio") {
                                // Dereferência do formato do ID baseado nas capacidades do servidor
                                if (rawIdStr.startsWith("tmdb:") && (capabilities == null || !capabilities.acceptsTmdb)) {
                                    val imdbId = resolvedImdbId ?: resolvedTargetTmdbId?.let { 
                                        TmdbHttpClient.fetchExternalImdbId(it, "series") 
                                    }
                                    if (imdbId != null) {
                                        "$imdbId:${seasonNum ?: 1}:${episodeNum ?: 1}"
                                    } else {
                                        "$baseTmdbId:${seasonNum ?: 1}:${episodeNum ?: 1}"
                                    }
                                } else {
                                    "$rawIdStr:${seasonNum ?: 1}:${episodeNum ?: 1}"
                                }
                            } else null

                            resolveStreamsFromStremioAddon(
                                addonName = sUrl,
                                addonUrl = sUrl,
                                imdbId = if (baseTmdbId?.startsWith("tt") == true) baseTmdbId else resolvedImdbId?.let { 
                                    if (it.startsWith("tmdb:")) it.removePrefix("tmdb:") else it 
                                },
                                tmdbId = resolvedTargetTmdbId ?: baseTmdbId?.toIntOrNull(),
                                title = baseTitle,
                                isTv = isTvEpisode,
                                seasonNum = seasonNum,
                                episodeNum = episodeNum,
                                stremioId = customStremioId,
                                supportsEpisodeIds = false,
                                ignoreCapabilities = !isPremiumMaster
                            )
                        }
                        "custom_json" -> {
                            resolveStreamsFromCustomJson(
                                addonName = "Custom JSON API",
                                streamsLink = sUrl,
                                imdbId = resolvedImdbId,
                                numericTmdbId = baseTmdbId.toIntOrNull(),
                                title = baseTitle,
                                releaseYear = baseYear?.toString() ?: "",
                                isTvEpisode = isTvEpisode,
                                seasonNum = seasonNum,
                                episodeNum = episodeNum
                            )
                        }
                        else -> {
                            // Every type other than stremio and custom_json, including
                            // arrow_api entries, goes through opensubtitlesSearchByToken.
                            opensubtitlesSearchByToken(
                                apiUrl = sUrl,
                                tmdbId = baseTmdbId,
                                title = baseTitle,
                                year = baseYear,
                                imdbId = resolvedImdbId?.removePrefix("imdb:"),
                                targetTmdbId = resolvedTargetTmdbId,
                                isTv = isTvEpisode,
                                s = seasonNum?.toString(),
                                e = episodeNum?.toString()
                            )
                        }
                    }
                    if (newStreams.isNotEmpty()) {
                        var streamsAdded = 0
                        // The launches run at the same time on IO threads, so the plain
                        // mutable list and set are guarded by the object's monitor.
                        // Deduplication is by exact streamUrl across all servers, so whichever
                        // server finishes first keeps a shared URL.
                        synchronized(this@StreamResolver) {
                            for (stream in newStreams) {
                                if (seenStreamUrls.add(stream.streamUrl)) {
                                    fetchedStreams.add(stream)
                                    streamsAdded++
                                }
                            }
                        }
                        // Emite atualização progressiva com um instantâneo da lista atual
                        if (streamsAdded > 0 && onProgress != null) {
                            // The copy is taken under the lock so the callback never sees the
                            // list change while other servers append. The callback runs
                            // outside the lock, on an IO thread, and may fire once per server
                            // that adds something new.
                            val snapshot = synchronized(this@StreamResolver) { fetchedStreams.toList() }
                            onProgress.invoke(snapshot)
                        }
                    }
                } catch (_: Exception) {
                    // Ignora falhas individuais de servidor, mantendo a continuidade do fluxo
                }
            }
        }
    }

    val state = StreamResolutionState(foundStreams = fetchedStreams)
    if (fetchedStreams.isNotEmpty()) {
        // Only non-empty results are cached, so a title that resolved to nothing is fetched
        // again on the next call instead of staying empty for ten minutes.
        resolvedStreamsMemoryCache[cacheKey] = System.currentTimeMillis() to fetchedStreams
    }
    state
}
