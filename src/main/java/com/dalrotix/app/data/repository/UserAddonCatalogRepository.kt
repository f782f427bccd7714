/*
 * Turns user-installed Stremio add-on playlists into VOD catalogs, movie and series items, and
 * season/episode lists. Manifests come through StremioApiClient and are cached per cleaned base
 * URL for ten minutes. Catalogs are filtered to non-live ones, and a first page of items is loaded
 * for each add-on in parallel. Catalog page fetches, item conversions and series lookups record
 * which add-on served each id in an in-memory origin registry, and the series lookup reads that
 * registry before trying other installed add-ons. Items without TMDB or IMDb ids get prefixed ids
 * that parseCustomStremioId decodes back into type and raw id.
 */
package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaDetail
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.model.StremioVideo
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.comparisons.compareBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Índices de VOD extraídos de Add-ons Stremio instalados pelo usuário.
 */
data class UserAddonCatalogBundle(
    val playlistId: String,
    val addonName: String,
    val addonUrl: String,
    val addonLogo: String?,
    val addonDescription: String?,
    val catalogs: List<StremioCatalogDefinition>,
    val primaryCatalog: StremioCatalogDefinition?,
    val initialItems: List<StremioMetaItem> = emptyList()
)

/**
 * Camada de catálogos dinâmicos a partir de configurações feitas pelo usuário.
 */
object UserAddonCatalogRepository {

    private const val TAG = "UserAddonCatalogRepo"

    /** Prefixo das ids de mídia de catálogos de usuário. */
    const val CUSTOM_ID_PREFIX = "stremio_custom::"

    /** Prefixo dos episódios de séries de catálogos de usuário. */
    const val CUSTOM_EP_PREFIX = "stremio_ep::"

    /** Cache de manifestos de add-ons para evitar fetch repetido. */
    private val manifestCache = ConcurrentHashMap<String, Pair<Long, StremioManifest>>()
    /**
     * 10 * 60_000 ms is 600,000 ms, ten minutes; entries older than this are refetched on the next
     * read.
     */
    private const val MANIFEST_TTL_MS = 10 * 60_000L

    /**
     * Origem (URL base do add-on + nome) de cada item, indexada por `tipo::id` e por `id`.
     */
    private val originRegistry = ConcurrentHashMap<String, Pair<String, String>>()

    /**
     * Decodifica ids internos: stremio_custom::type::id / stremio_ep::type::episodeId
     */
    fun parseCustomStremioId(id: String?): CustomStremioIdRef? {
        // Input is trimmed first, so surrounding whitespace does not prevent a match; null, empty
        // or blank input yields null.
        val normalized = id?.trim().orEmpty()
        if (normalized.isBlank()) return null

        return when {
            normalized.startsWith(CUSTOM_EP_PREFIX) -> {
                val payload = normalized.removePrefix(CUSTOM_EP_PREFIX)
                // Only the first "::" splits type from id, so an id that itself contains "::"
                // stays whole: "stremio_ep::series::tt1::x" gives type "series" and id "tt1::x".
                val separatorIndex = payload.indexOf("::")
                // An index of 0 means an empty type and -1 means no separator, and both reject the
                // id; the default type below therefore applies only to a whitespace-only type.
                if (separatorIndex <= 0) return null
                CustomStremioIdRef(
                    rawType = payload.substring(0, separatorIndex).ifBlank { "series" },
                    rawId = payload.substring(separatorIndex + 2),
                    isEpisodeVideoId = true
                )
            }
            normalized.startsWith(CUSTOM_ID_PREFIX) -> {
                val payload = normalized.removePrefix(CUSTOM_ID_PREFIX)
                val separatorIndex = payload.indexOf("::")
                if (separatorIndex <= 0) return null
                CustomStremioIdRef(
                    rawType = payload.substring(0, separatorIndex).ifBlank { "movie" },
                    rawId = payload.substring(separatorIndex + 2),
                    isEpisodeVideoId = false
                )
            }
            else -> null
        }
    }

    /**
     * Type is trimmed and lowercased before joining, so ("Movie", " tt1 ") becomes
     * "stremio_custom::movie::tt1" and parses back to type "movie", id "tt1"; a blank type becomes
     * "movie".
     */
    fun buildCustomMediaId(rawType: String, rawId: String): String {
        val type = rawType.trim().lowercase().ifBlank { "movie" }
        val id = rawId.trim()
        return "$CUSTOM_ID_PREFIX$type::$id"
    }

    /**
     * Builds the form that parseCustomStremioId returns with isEpisodeVideoId set; a blank type
     * defaults to "series", e.g. ("series", "tt1:1:2") gives "stremio_ep::series::tt1:1:2".
     */
    fun buildCustomEpisodeId(rawType: String, videoId: String): String {
        val type = rawType.trim().lowercase().ifBlank { "series" }
        val id = videoId.trim()
        return "$CUSTOM_EP_PREFIX$type::$id"
    }

    /**
     * Stores the origin under both "type::id" and the bare id. Later calls overwrite earlier ones,
     * so the bare-id key holds whichever add-on was registered last for that id across all types.
     * A base URL that cleans to blank, or a blank id, is ignored.
     */
    fun registerOrigin(rawType: String, rawId: String, addonBaseUrl: String, addonName: String) {
        val base = StremioApiClient.cleanAddonBaseUrl(addonBaseUrl)
        val id = rawId.trim()
        val type = rawType.trim().lowercase().ifBlank { "movie" }
        if (base.isNotBlank() && id.isNotBlank()) {
            val value = Pair(base, addonName)
            originRegistry["$type::$id"] = value
            // Map only id as fallback for direct lookups
            originRegistry[id] = value
        }
    }

    /**
     * The typed key is checked first, then the bare id; the type is lowercased but not defaulted,
     * so a null or blank type goes straight to the bare-id entry.
     */
    fun getOriginAddon(rawId: String, rawType: String? = null): Pair<String, String>? {
        val id = rawId.trim()
        if (id.isBlank()) return null
        if (!rawType.isNullOrBlank()) {
            val type = rawType.trim().lowercase()
            val fallback = originRegistry["$type::$id"]
            if (fallback != null) return fallback
        }
        return originRegistry[id]
    }

    /** Indica se o catálogo não parece ser apenas de canais de TV ao vivo. */
    fun isVodCatalog(catalog: StremioCatalogDefinition): Boolean {
        val liveOnlyTypes = setOf(
            "tv",
            "channel",
            "channels",
            "live",
            "radio"
        )

        // Type, id and name are trimmed and lowercased so the checks below are case-insensitive; a
        // null name is treated as empty.
        val catalogType = catalog.type.trim().lowercase()
        val catalogId = catalog.id.trim().lowercase()
        val catalogName = (catalog.name ?: "").trim().lowercase()

        // A single match marks the catalog as live-only: a type in the set above, an id containing
        // one of the listed substrings or equal to "tv", or a name containing "tv ao vivo" or
        // equal to "canais".
        if (catalogType in liveOnlyTypes) return false
        if (catalogId.contains("reidoscanais")) return false
        if (catalogId.contains("live_tv")) return false
        if (catalogId == "tv") return false
        if (catalogName.contains("tv ao vivo")) return false
        if (catalogName == "canais") return false

        return true
    }

    /** Indica se o catálogo exige o extra `search`. */
    fun requiresSearch(catalog: StremioCatalogDefinition): Boolean =
        catalog.extra?.any { param ->
            param.name.equals("search", ignoreCase = true) && param.isRequired == true
        } == true

    /**
     * Unlike requiresSearch, any extra named search counts, whether or not it is required; a null
     * extra list yields false.
     */
    fun supportsSearch(catalog: StremioCatalogDefinition): Boolean =
        catalog.extra?.any { param ->
            param.name.equals("search", ignoreCase = true)
        } == true

    /**
     * The extra name is matched case-insensitively; null extras give false.
     */
    fun supportsSkip(catalog: StremioCatalogDefinition): Boolean =
        catalog.extra?.any { param ->
            param.name.equals("skip", ignoreCase = true)
        } == true

    /** Extrai géneros permitidos declarados no manifesto da fonte. */
    fun extractGenreOptions(catalog: StremioCatalogDefinition): List<String> {
        // Only the first extra named genre is read. Its options are trimmed, blanks are dropped,
        // and distinct keeps first-occurrence order, so [" Drama", "drama", "Drama", ""] gives
        // ["Drama", "drama"].
        val options = catalog.extra
            ?.firstOrNull { param -> param.name.equals("genre", ignoreCase = true) }
            ?.options
            ?.map { option -> option.trim() }
            ?.filter { option -> option.isNotBlank() }
            .orEmpty()

        return options.distinct()
    }

    /**
     * Only the type is checked, trimmed and case-insensitive, so "Movie " counts and "series" does
     * not.
     */
    fun isMovieMeta(meta: StremioMetaItem): Boolean =
        meta.type.trim().equals("movie", ignoreCase = true)

    suspend fun getManifestCached(addonUrl: String, forceRefresh: Boolean = false): StremioManifest? =
        withContext(Dispatchers.IO) {
            // The cleaned base URL is the cache key, so URL variants that clean to the same base
            // share one entry.
            val base = StremioApiClient.cleanAddonBaseUrl(addonUrl)
            if (base.isBlank()) return@withContext null

            val now = System.currentTimeMillis()
            // A manifest younger than the TTL is returned without a network call: one stored at
            // t=0 is reused at 9 minutes and refetched at 10. forceRefresh skips this read but
            // still stores the new result.
            if (!forceRefresh) {
                manifestCache[base]?.let { (timestamp, manifest) ->
                    if (now - timestamp < MANIFEST_TTL_MS) {
                        return@withContext manifest
                    }
                }
            }

            val fresh = StremioApiClient.getManifest(base)
            // A null fetch is not cached and leaves any older entry in place, so the next call
            // tries again; concurrent callers holding a stale entry may each fetch.
            if (fresh != null) {
                manifestCache[base] = now to fresh
            }
            fresh
        }

    /**
     * Only manifests are cleared; the origin registry keeps its entries.
     */
    fun clearCache() {
        manifestCache.clear()
    }

    /**
     * Extrai catálogos das playlists `ADDON_JSON` do utilizador e carrega um piloto de items.
     */
    suspend fun discoverUserAddonCatalogs(
        playlists: List<Playlist>,
        forceRefresh: Boolean = false
    ): List<UserAddonCatalogBundle> = withContext(Dispatchers.IO) {
        // Keeps ADDON_JSON playlists that have a URL and whose id does not start with the
        // global_addon_ or global_m3u_ prefixes.
        val userAddonPlaylists = playlists.filter { playlist ->
            playlist.type == PlaylistType.ADDON_JSON &&
                !playlist.id.startsWith("global_addon_") &&
                !playlist.id.startsWith("global_m3u_") &&
                !playlist.url.isNullOrBlank()
        }
        if (userAddonPlaylists.isEmpty()) return@withContext emptyList()

        // Each playlist is processed in its own async child. awaitAll keeps playlist order, and
        // nulls from skipped or failed add-ons are dropped afterwards.
        coroutineScope {
            userAddonPlaylists.map { playlist ->
                async {
                    try {
                        val base = StremioApiClient.cleanAddonBaseUrl(playlist.url?.trim().orEmpty())
                        if (base.isBlank()) return@async null

                        // Goes through the manifest cache and honours forceRefresh; an add-on with
                        // no manifest or no VOD catalogs produces no bundle.
                        val manifest = getManifestCached(base, forceRefresh) ?: return@async null
                        val vodCatalogs = manifest.catalogs
                            ?.filter { isVodCatalog(it) }
                            .orEmpty()

                        if (vodCatalogs.isEmpty()) return@async null

                        // The name falls back from the playlist name to the manifest name to
                        // "Add-on".
                        val addonName = playlist.name.trim().ifBlank { manifest.name.trim() }
                            .ifBlank { "Add-on" }

                        // Prefers the first VOD catalog that can be browsed without a search term.
                        // If every catalog requires search, the first one is still kept as
                        // primary, but no items are preloaded.
                        val primaryCatalog = vodCatalogs.firstOrNull { !requiresSearch(it) }
                            ?: vodCatalogs.firstOrNull()

                        // Loads only the first page (skip 0, no genre or search) and keeps at most
                        // 20 items; the fetch also registers each item's origin under this
                        // add-on's name.
                        val initialItems = primaryCatalog
                            ?.takeIf { !requiresSearch(it) }
                            ?.let { cat ->
                                fetchCatalogPage(
                                    addonUrl = base,
                                    type = cat.type,
                                    catalogId = cat.id,
                                    addonName = addonName
                                )
                            }
                            .orEmpty()
                            .take(20)

                        UserAddonCatalogBundle(
                            playlistId = playlist.id,
                            addonName = addonName,
                            addonUrl = base,
                            addonLogo = (manifest.logo ?: manifest.icon)?.takeIf { it.isNotBlank() },
                            addonDescription = manifest.description?.takeIf { it.isNotBlank() },
                            catalogs = vodCatalogs,
                            primaryCatalog = primaryCatalog,
                            initialItems = initialItems
                        )
                    } catch (error: Exception) {
                        // A failure in one add-on is logged and turned into null so the other
                        // add-ons still return.
                        Log.w(TAG, "Failed discovering user addon ${playlist.name}: ${error.message}")
                        null
                    }
                }
            }.awaitAll().filterNotNull()
        }
    }

    suspend fun fetchCatalogPage(
        addonUrl: String,
        type: String,
        catalogId: String,
        skip: Int = 0,
        genre: String? = null,
        searchQuery: String? = null,
        addonName: String = "Add-on"
    ): List<StremioMetaItem> = withContext(Dispatchers.IO) {
        val base = StremioApiClient.cleanAddonBaseUrl(addonUrl)
        if (base.isBlank()) return@withContext emptyList()

        // URLEncoder uses form encoding, which turns spaces into "+"; replacing "+" with "%20"
        // suits path segments, so "sci fi" becomes "sci%20fi". A literal plus is already encoded
        // as "%2B" and is not affected.
        val encodedType = URLEncoder.encode(type.trim(), "UTF-8").replace("+", "%20")
        val extraParts = mutableListOf<String>()

        // Extras are joined in the fixed order search, genre, skip, and blank values are left out.
        if (!searchQuery.isNullOrBlank()) {
            extraParts += "search=" + URLEncoder.encode(searchQuery.trim(), "UTF-8").replace("+", "%20")
        }
        if (!genre.isNullOrBlank()) {
            extraParts += "genre=" + URLEncoder.encode(genre.trim(), "UTF-8").replace("+", "%20")
        }
        // skip is sent only when positive, so 0 and negative values both request the first page.
        if (skip > 0) {
            extraParts += "skip=$skip"
        }

        val encodedId = catalogId.trim()
        // With no extras the argument is null rather than an empty string.
        val extra = extraParts.joinToString("&").ifBlank { null }

        val items = StremioApiClient.getCatalog(
            addonBaseUrl = base,
            type = encodedType,
            catalogId = encodedId,
            extraArgs = extra
        )

        // Register the origin add-on of each item
        items.forEach { item ->
            val itemType = item.type.ifBlank { type }
            // Items with a blank type are registered under the requested catalog type, which
            // registerOrigin lowercases.
            registerOrigin(itemType, item.id, base, addonName)
        }

        items
    }

    fun convertMetaToMovieItem(
        meta: StremioMetaItem,
        addonUrl: String,
        addonName: String,
        playlistId: String
    ): MovieItem {
        // Type defaults to "movie" and is lowercased, matching the key format used by
        // registerOrigin and buildCustomMediaId.
        val normalizedType = meta.type.trim().lowercase().ifBlank { "movie" }
        val metaId = meta.id.trim()
        // The origin is keyed by the raw meta id, which parseCustomStremioId recovers from a
        // custom id built below.
        registerOrigin(normalizedType, metaId, addonUrl, addonName)
        
        // The banner is used only when background is null; a blank result from either falls
        // through to the poster.
        val backdrop = (meta.background ?: meta.banner)?.takeIf { it.isNotBlank() }
            ?: meta.poster?.takeIf { it.isNotBlank() }

        return MovieItem(
            id = when {
                // Id priority: a positive TMDB id ("tmdb_m_550" for 550), then the resolved IMDb
                // id, then a meta id already starting with tmdb: or tmdb_, and otherwise a
                // stremio_custom:: id.
                meta.moviedbId != null && meta.moviedbId > 0 -> "tmdb_m_${meta.moviedbId}"
                !meta.resolvedImdbId.isNullOrBlank() -> meta.resolvedImdbId!!
                metaId.startsWith("tmdb:", ignoreCase = true) || metaId.startsWith("tmdb_", ignoreCase = true) -> metaId
                else -> buildCustomMediaId(normalizedType, metaId)
            },
            playlistId = playlistId,
            name = meta.name.trim().ifBlank { metaId },
            streamUrl = "",
            posterUrl = meta.poster?.takeIf { it.isNotBlank() },
            category = addonName,
            year = meta.cleanYear,
            genre = meta.formattedGenre.takeIf { it.isNotBlank() },
            rating = meta.cleanRating,
            description = meta.cleanDescription,
            backdropUrl = backdrop
        )
    }

    fun convertMetaToSeriesItem(
        meta: StremioMetaItem,
        addonUrl: String,
        addonName: String,
        playlistId: String
    ): SeriesItem {
        // Works the same way as convertMetaToMovieItem, but "series" is the default type and no
        // stream URL is set.
        val normalizedType = meta.type.trim().lowercase().ifBlank { "series" }
        val metaId = meta.id.trim()
        registerOrigin(normalizedType, metaId, addonUrl, addonName)
        
        val backdrop = (meta.background ?: meta.banner)?.takeIf { it.isNotBlank() }
            ?: meta.poster?.takeIf { it.isNotBlank() }

        return SeriesItem(
            id = when {
                // The "tmdb_s_" prefix keeps series and movie TMDB ids with the same number
                // distinct.
                meta.moviedbId != null && meta.moviedbId > 0 -> "tmdb_s_${meta.moviedbId}"
                !meta.resolvedImdbId.isNullOrBlank() -> meta.resolvedImdbId!!
                metaId.startsWith("tmdb:", ignoreCase = true) || metaId.startsWith("tmdb_", ignoreCase = true) -> metaId
                else -> buildCustomMediaId(normalizedType, metaId)
            },
            playlistId = playlistId,
            name = meta.name.trim().ifBlank { metaId },
            posterUrl = meta.poster?.takeIf { it.isNotBlank() },
            category = addonName,
            year = meta.cleanYear,
            genre = meta.formattedGenre.takeIf { it.isNotBlank() },
            rating = meta.cleanRating,
            description = meta.cleanDescription,
            backdropUrl = backdrop
        )
    }

    /**
     * Busca metadados completos e constrói a lista de temporadas/episódios de uma série.
     */
    suspend fun fetchMetaSeasonsForSeries(
        playlists: List<Playlist>,
        series: SeriesItem
    ): Pair<StremioMetaDetail?, List<SeasonItem>> = withContext(Dispatchers.IO) {
        // A custom id yields its stored type and raw id; any other id is used as-is with type
        // "series".
        val refFromId = parseCustomStremioId(series.id)
        val type = refFromId?.rawType ?: "series"
        val rawId = refFromId?.rawId ?: series.id.trim()
        
        var matchedAddonUrl: String? = null
        var matchedAddonName: String? = null
        var meta: StremioMetaDetail? = null

        // Candidates are (base URL, add-on name) pairs, tried in list order.
        val candidates = mutableListOf<Pair<String, String>>()
        
        // 1. Prioritize original origins gathered during discovery
        val origin = getOriginAddon(rawId, type)
        if (origin != null) {
            candidates.add(origin)
        }

        // 2. Add other installed addons as fallback
        playlists.forEach { playlist ->
            if (playlist.type == PlaylistType.ADDON_JSON && !playlist.url.isNullOrBlank()) {
                val base = StremioApiClient.cleanAddonBaseUrl(playlist.url ?: "")
                // An add-on whose base is already listed (case-insensitive) is skipped, so the
                // origin add-on is not queried twice; global add-on playlists are not excluded
                // here as they are in discovery.
                if (base.isNotBlank() && candidates.none { it.first.equals(base, ignoreCase = true) }) {
                    candidates.add(base to playlist.name)
                }
            }
        }

        // Add-ons are queried one at a time and the first non-null meta wins; with no candidates
        // or no match the result is (null, empty list).
        for ((addonBase, addonName) in candidates) {
            meta = StremioApiClient.getMeta(addonBase, type, rawId)
            if (meta != null) {
                matchedAddonUrl = addonBase
                matchedAddonName = addonName
                break
            }
        }
        
        if (meta == null) {
            return@withContext null to emptyList()
        }

        // Registering the matched add-on makes it the first candidate on the next lookup of this
        // series.
        registerOrigin(type, rawId, matchedAddonUrl!!, matchedAddonName!!)

        val videos: List<StremioVideo> = meta.videos ?: emptyList()
        val seasons: List<SeasonItem> = if (videos.isNotEmpty()) {
            // Videos without a season go to season 1, and toSortedMap orders seasons ascending.
            val grouped = videos.groupBy { it.season ?: 1 }
            val sortedSeasons = grouped.toSortedMap()
            sortedSeasons.map { (seasonNum, episodesList) ->
                val sortedEpisodes = episodesList.sortedWith(compareBy({ it.episode ?: Int.MAX_VALUE }, { it.number ?: Int.MAX_VALUE }))
                // Episodes are sorted by episode, then number, with missing values last. The
                // episode number falls back to number, then to the 1-based position, so a third
                // video with neither gets 3.
                val mappedEpisodes = sortedEpisodes.mapIndexed { index, video ->
                    val epNum = video.episode ?: video.number ?: (index + 1)
                    // A blank video id is replaced by "rawId:season:episode", e.g. "tt1:2:3".
                    val vId = video.id.trim().ifBlank { "${rawId}:${seasonNum}:${epNum}" }
                    
                    // Each episode id is registered to the matched add-on. Its streamUrl is a
                    // stremio_ep:: id that parseCustomStremioId decodes with isEpisodeVideoId set.
                    registerOrigin(type, vId, matchedAddonUrl, matchedAddonName)
                    
                    // The title falls back to the video name, then "Episódio N"; the thumbnail
                    // falls back to the meta background, then the meta poster.
                    EpisodeItem(
                        id = vId,
                        seriesId = series.id,
                        title = video.title?.takeIf { it.isNotBlank() } ?: video.name?.takeIf { it.isNotBlank() } ?: "Episódio $epNum",
                        seasonNum = seasonNum,
                        episodeNum = epNum,
                        streamUrl = buildCustomEpisodeId(type, vId),
                        thumbnail = video.thumbnail?.takeIf { it.isNotBlank() } ?: meta.background?.takeIf { it.isNotBlank() } ?: meta.poster,
                        overview = video.overview?.takeIf { it.isNotBlank() }
                    )
                }
                SeasonItem(
                    seasonNum = seasonNum,
                    name = "Temporada $seasonNum",
                    episodes = mappedEpisodes
                )
            }
        } else {
            // Cria um episódio único se a série não possuir episódios mapeados
            val epName = meta.name.takeIf { it.isNotBlank() } ?: series.name
            // The image prefers the meta background and poster over the series backdrop and
            // poster, and the description prefers the meta over the series.
            val epImage = meta.background ?: meta.poster ?: series.backdropUrl ?: series.posterUrl
            val epDesc = meta.description ?: series.description
            
            // The single episode uses rawId as its id, and its streamUrl is the stremio_ep:: form
            // of rawId.
            listOf(
                SeasonItem(
                    seasonNum = 1,
                    name = "Temporada 1",
                    episodes = listOf(
                        EpisodeItem(
                            id = rawId,
                            seriesId = series.id,
                            title = epName,
                            seasonNum = 1,
                            episodeNum = 1,
                            streamUrl = buildCustomEpisodeId(type, rawId),
                            thumbnail = epImage,
                            overview = epDesc
                        )
                    )
                )
            )
        }

        // Returning the meta with the seasons lets callers get details and the episode list from
        // one fetch.
        meta to seasons
    }
}
