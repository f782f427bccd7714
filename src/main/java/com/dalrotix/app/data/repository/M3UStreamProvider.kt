/*
 * Finds playable streams for a movie or episode in M3U playlists by parsing each `#EXTINF` line
 * and the URL line after it into an indexed entry, then matching entries by IMDb id or by a
 * normalized title. `consumeIndexStream` reads a playlist into an IMDb-keyed map, a title-keyed
 * map and a flat list, building each entry with `parseExtInfAndUrl` and `normalizeTitleForSearch`.
 * `filterAndMapCandidates` then drops entries whose season, episode or year do not fit and turns
 * the rest into `MediaStreamItem`s. The suspend entry points only pick a dispatcher and hand off
 * to package-level functions of the same names, passing along the coroutine scope.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.model.StreamProviderDescriptor
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.text.Normalizer
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton, so the compiled regexes and `playlistIndexCache` are shared by every
 * caller.
 */
object M3UStreamProvider {
    private const val TAG = "M3UStreamProvider"

    /**
     * One parsed playlist entry; year, IMDb id and season/episode are null when the title or
     * `tvg-id` carries none.
     */
    data class IndexedM3UEntry(
        val rawTitle: String,
        val normalizedTitle: String,
        val year: String?,
        val imdbId: String?,
        val groupTitle: String,
        val streamUrl: String,
        val seasonNum: Int?,
        val episodeNum: Int?
    )

    /**
     * 15 × 60 × 1000 = 900,000 ms, i.e. fifteen minutes.
     */
    private const val INDEX_CACHE_TTL_MS = 15 * 60 * 1000L
    /**
     * Hard cap on parsed entries per stream; `consumeIndexStream` stops reading once `allEntries`
     * reaches it.
     */
    private const val MAX_IN_MEMORY_INDEX_ENTRIES = 45_000
    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes.
     */
    private const val SMALL_INDEX_FILE_MAX_BYTES = 4L * 1024L * 1024L

    /**
     * Lookup tables built from one playlist; the same entry object may sit in both maps and in
     * `allEntries`.
     */
    internal data class CachedPlaylistIndex(
        val timestampMs: Long,
        val providerName: String,
        val byImdbId: Map<String, List<IndexedM3UEntry>>,
        val byNormalizedTitle: Map<String, List<IndexedM3UEntry>>,
        val allEntries: List<IndexedM3UEntry>
    )

    /**
     * A concurrent map, so indexes can be read and stored from coroutines running on both the IO
     * and Default dispatchers.
     */
    internal val playlistIndexCache = ConcurrentHashMap<String, CachedPlaylistIndex>()

    /**
     * Matches `tt` plus 6 to 10 digits in any case; callers lowercase the match, so "TT0133093" is
     * stored as "tt0133093".
     */
    internal val REGEX_IMDB_ID = Regex("(tt\\d{6,10})", RegexOption.IGNORE_CASE)
    /**
     * Whole-word years from 1900 to 2099 only.
     */
    private val REGEX_YEAR = Regex("\\b(19\\d{2}|20\\d{2})\\b")
    /**
     * Two alternatives: `S02E05`/`s2x5` fill groups 1–2, while `2x05` fills groups 3–4; the other
     * pair is left empty.
     */
    private val REGEX_SEASON_EPISODE =
        Regex("[Ss](\\d{1,2})\\s*[EeXx](\\d{1,3})|(\\d{1,2})x(\\d{1,3})")
    private val REGEX_GROUP_TITLE = Regex("group-title=\"([^\"]*)\"", RegexOption.IGNORE_CASE)
    private val REGEX_TVG_ID = Regex("tvg-id=\"([^\"]*)\"", RegexOption.IGNORE_CASE)

    /**
     * Quality, dubbing and encoding tags that are stripped before titles are compared; the word
     * boundaries keep them from cutting into longer words.
     */
    private val REGEX_NOISE_TAGS =
        Regex(
            "\\b(4K|2160P|1080P|720P|480P|FHD|UHD|HD|SD|DUBLADO|DUB|LEGENDADO|LEG|DUAL|WEB-DL|WEBRIP|BLURAY|X264|X265|HEVC|HDR|PT-BR|PTBR)\\b",
            RegexOption.IGNORE_CASE
        )
    /**
     * Removes one level of `[...]` or `(...)`; nested brackets are not handled.
     */
    private val REGEX_BRACKETS = Regex("\\[[^\\]]*]|\\([^\\)]*\\)")
    /**
     * Applied after lowercasing, so only ASCII letters, digits and whitespace survive.
     */
    private val REGEX_NON_ALPHANUM = Regex("[^a-z0-9\\s]")
    private val REGEX_MULTI_SPACE = Regex("\\s+")
    /**
     * Used after NFD decomposition, where accents become separate combining marks.
     */
    private val REGEX_DIACRITICS = Regex("\\p{InCombiningDiacriticalMarks}+")

    suspend fun findStreamsForMedia(
        context: Context,
        descriptors: List<StreamProviderDescriptor>,
        imdbId: String?,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null
    ): List<MediaStreamItem> = withContext(Dispatchers.Default) {
        // Arguments are passed positionally in a different order from this signature, so keep them
        // aligned with the callee when editing.
        this.findStreamsForMedia(
            title,
            originalTitle,
            imdbId,
            year,
            context,
            isSeries,
            seasonNum,
            episodeNum,
            descriptors
        )
    }

    /**
     * Picks up to two of the longest words (3+ chars) from each non-blank candidate. For example,
     * "The Lord of the Rings" gives "rings" then "lord", because the sort keeps the original order
     * when lengths tie.
     */
    internal fun extractSqlTokens(vararg rawCandidates: String?): List<String> {
        val set = LinkedHashSet<String>()
        rawCandidates.forEach { raw ->
            if (!raw.isNullOrBlank()) {
                val lower = raw.lowercase()
                val cleaned = lower.replace(Regex("[^\\p{L}\\p{N}\\s]"), " ").trim()
                val words = cleaned.split(REGEX_MULTI_SPACE)
                // Unlike the title normalization, `\p{L}` keeps accented and non-Latin letters
                // here.
                val sorted = words.filter { it.length >= 3 }.sortedByDescending { it.length }.take(2)
                set.addAll(sorted)
                // Short titles such as "Up" produce no word of three or more letters, so the whole
                // trimmed, lowercased title is used instead.
                if (sorted.isEmpty() && raw.trim().length >= 2) {
                    set.add(raw.trim().lowercase())
                }
            }
        }
        // The LinkedHashSet drops duplicates across candidates and keeps first-seen order; at most
        // six tokens are returned.
        return set.take(6)
    }

    internal suspend fun searchInLocalRoomDatabase(
        context: Context,
        rawTitle: String,
        rawOriginalTitle: String?,
        cleanImdb: String?,
        cleanTitle: String,
        cleanOriginalTitle: String?,
        targetYear: String?,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> = withContext(Dispatchers.IO) {
        // Null original titles reach the callee as empty strings.
        searchLocalRoom(
            context,
            rawTitle,
            rawOriginalTitle.orEmpty(),
            cleanTitle,
            cleanOriginalTitle.orEmpty(),
            isSeries,
            cleanImdb,
            targetYear,
            seasonNum,
            episodeNum
        )
    }

    internal suspend fun searchInM3UPlaylistDescriptor(
        context: Context,
        descriptor: StreamProviderDescriptor,
        cleanImdb: String?,
        cleanTitle: String,
        cleanOriginalTitle: String?,
        targetYear: String?,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> = withContext(Dispatchers.Default) {
        // Fully qualified so that it calls the package-level function and not this member of the
        // same name.
        com.dalrotix.app.data.repository.searchInM3UPlaylistDescriptor(
            this,
            descriptor,
            context,
            cleanImdb,
            cleanTitle,
            cleanOriginalTitle,
            targetYear,
            isSeries,
            seasonNum,
            episodeNum
        )
    }

    internal suspend fun searchInDiskIndexFile(
        idxFile: File,
        descriptor: StreamProviderDescriptor,
        cleanImdb: String?,
        cleanTitle: String,
        cleanOriginalTitle: String?,
        targetYear: String?,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> = withContext(Dispatchers.IO) {
        com.dalrotix.app.data.repository.searchInDiskIndexFile(
            this,
            cleanTitle,
            cleanOriginalTitle,
            idxFile,
            descriptor,
            cleanImdb,
            targetYear,
            isSeries,
            seasonNum,
            episodeNum
        )
    }

    internal suspend fun searchDirectlyInM3uFile(
        m3uFile: File,
        descriptor: StreamProviderDescriptor,
        cleanImdb: String?,
        cleanTitle: String,
        cleanOriginalTitle: String?,
        targetYear: String?,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> = withContext(Dispatchers.IO) {
        com.dalrotix.app.data.repository.searchDirectlyInM3uFile(
            this,
            m3uFile,
            descriptor,
            cleanImdb,
            targetYear,
            isSeries,
            seasonNum,
            episodeNum,
            cleanTitle,
            cleanOriginalTitle
        )
    }

    internal fun filterAndMapCandidates(
        candidates: Collection<IndexedM3UEntry>,
        descriptor: StreamProviderDescriptor,
        cleanImdb: String?,
        targetYear: String?,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> {
        // A series request without season or episode targets S1E1.
        val targetS = seasonNum ?: 1
        val targetE = episodeNum ?: 1
        return candidates.mapNotNull { candidate ->
            if (isSeries) {
                // Series entries with no parsed season/episode are kept; only entries that have
                // both numbers and differ from the target are dropped.
                if (candidate.seasonNum != null && candidate.episodeNum != null) {
                    if (candidate.seasonNum != targetS || candidate.episodeNum != targetE) {
                        return@mapNotNull null
                    }
                }
            } else {
                // Movie searches drop anything that parses as an episode.
                if (candidate.seasonNum != null && candidate.episodeNum != null) {
                    return@mapNotNull null
                }
            }
            // The year check runs only without an IMDb id, and allows ±1: a target of 2010 accepts
            // 2009–2011 but rejects 2012.
            if (targetYear != null && candidate.year != null && cleanImdb == null) {
                val ty = targetYear.toIntOrNull()
                val cy = candidate.year.toIntOrNull()
                if (ty != null && cy != null && abs(ty - cy) > 1) return@mapNotNull null
            }
            val searchTextCandidate = "${candidate.rawTitle} ${candidate.groupTitle}"
            // The id is derived from the URL's hash, so the same URL from the same provider always
            // yields the same id.
            MediaStreamItem(
                id = "m3u_${descriptor.id}_${candidate.streamUrl.hashCode()}",
                providerId = descriptor.id,
                providerName = descriptor.name.ifBlank { "Sua M3U" },
                originType = StreamOriginType.M3U_XTREAM,
                title = candidate.rawTitle,
                description = candidate.groupTitle.ifBlank { "Lista M3U Direta" },
                quality = MediaStreamItem.detectQuality(searchTextCandidate, "FHD"),
                audio = MediaStreamItem.detectAudio(searchTextCandidate),
                streamUrl = candidate.streamUrl,
                tags = MediaStreamItem.extractTags(searchTextCandidate, StreamOriginType.M3U_XTREAM)
            )
        }
    }

    internal suspend fun getOrBuildPlaylistIndex(
        descriptor: StreamProviderDescriptor,
        localFallbackFile: File? = null
    ): CachedPlaylistIndex? = withContext(Dispatchers.IO) {
        buildPlaylistIndex(descriptor, localFallbackFile)
    }

    internal suspend fun consumeIndexStream(
        stream: InputStream,
        byImdb: HashMap<String, MutableList<IndexedM3UEntry>>,
        byTitle: HashMap<String, MutableList<IndexedM3UEntry>>,
        allEntries: ArrayList<IndexedM3UEntry>
    ) {
        // Reads UTF-8 through a 32 KB buffer; `use` closes the reader, and the stream under it,
        // both at the end and on an early `return@use`.
        BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 32768).use { reader ->
            var pendingExtInf: String? = null
            // `ensureActive` on every line lets cancellation stop the read even partway through a
            // very large playlist.
            reader.lineSequence().forEach { lineRaw ->
                coroutineContext.ensureActive()
                val line = lineRaw.trim()
                if (line.isEmpty()) return@forEach
                // Holds the latest `#EXTINF`; a second one before any URL replaces the first.
                if (line.startsWith("#EXTINF:", ignoreCase = true)) {
                    pendingExtInf = line
                    return@forEach
                }
                // Other directives between `#EXTINF` and its URL are skipped and leave the pending
                // line in place.
                if (line.startsWith("#")) return@forEach
                // A URL line with no pending `#EXTINF` is ignored.
                val extInf = pendingExtInf ?: return@forEach
                pendingExtInf = null
                val entry = parseExtInfAndUrl(extInf, line) ?: return@forEach
                allEntries.add(entry)
                // Entries without an IMDb id are left out of `byImdb`, and entries with a blank
                // normalized title are left out of `byTitle`, but both still go into `allEntries`.
                entry.imdbId?.let { imdb -> byImdb.getOrPut(imdb) { mutableListOf() }.add(entry) }
                if (entry.normalizedTitle.isNotBlank()) {
                    byTitle.getOrPut(entry.normalizedTitle) { mutableListOf() }.add(entry)
                }
                // Stop reading once the in-memory entry cap is reached
                if (allEntries.size >= MAX_IN_MEMORY_INDEX_ENTRIES) return@use
            }
        }
    }

    internal fun parseExtInfAndUrl(extInfLine: String, streamUrl: String): IndexedM3UEntry? {
        // Non-HTTP(S) URLs return null, so the caller skips that pair.
        if (!streamUrl.startsWith("http://", ignoreCase = true) &&
            !streamUrl.startsWith("https://", ignoreCase = true)
        ) {
            return null
        }
        // The title is whatever follows the last comma of the `#EXTINF` line.
        val rawTitle = extInfLine.substringAfterLast(',', "").trim()
        if (rawTitle.isEmpty()) return null

        val groupTitle = REGEX_GROUP_TITLE.find(extInfLine)?.groupValues?.getOrNull(1).orEmpty().trim()
        val tvgId = REGEX_TVG_ID.find(extInfLine)?.groupValues?.getOrNull(1).orEmpty().trim()
        // An IMDb id found in `tvg-id` is preferred over one embedded in the title.
        val imdbId =
            REGEX_IMDB_ID.find(tvgId)?.value?.lowercase()
                ?: REGEX_IMDB_ID.find(rawTitle)?.value?.lowercase()
        val year = REGEX_YEAR.find(rawTitle)?.value
        val se = REGEX_SEASON_EPISODE.find(rawTitle)
        // Empty groups from the unmatched alternative become null, so the other pair is used:
        // "Show 2x05" reads groups 3 and 4, giving season 2, episode 5.
        val sNum = se?.let { (it.groupValues.getOrNull(1)?.ifEmpty { null } ?: it.groupValues.getOrNull(3))?.toIntOrNull() }
        val eNum = se?.let { (it.groupValues.getOrNull(2)?.ifEmpty { null } ?: it.groupValues.getOrNull(4))?.toIntOrNull() }

        // Season/episode markers and years are blanked out before normalizing, so "Matrix (1999)
        // FHD" becomes "matrix" while the year stays in `year`.
        return IndexedM3UEntry(
            rawTitle = rawTitle,
            normalizedTitle = normalizeTitleForSearch(
                rawTitle.replace(REGEX_SEASON_EPISODE, " ").replace(REGEX_YEAR, " ")
            ),
            year = year,
            imdbId = imdbId,
            groupTitle = groupTitle,
            streamUrl = streamUrl,
            seasonNum = sNum,
            episodeNum = eNum
        )
    }

    /**
     * For example, "Ação [PT-BR] 4K" loses its accents, then the bracket, then the 4K tag, and
     * ends as "acao". Non-Latin letters become spaces.
     */
    fun normalizeTitleForSearch(rawTitle: String): String {
        if (rawTitle.isBlank()) return ""
        val nfd = Normalizer.normalize(rawTitle, Normalizer.Form.NFD)
        val noDiacritics = nfd.replace(REGEX_DIACRITICS, "")
        val noBrackets = noDiacritics.replace(REGEX_BRACKETS, " ")
        val noNoise = noBrackets.replace(REGEX_NOISE_TAGS, " ")
        val lowered = noNoise.lowercase()
        val alphaNum = lowered.replace(REGEX_NON_ALPHANUM, " ")
        return alphaNum.replace(REGEX_MULTI_SPACE, " ").trim()
    }

    /**
     * Expects titles already normalized. A year gap above one rejects the match; otherwise it
     * needs an exact match or, for targets of five or more characters, a word-boundary prefix. So
     * "matrix" matches "matrix reloaded", while "up" must match exactly.
     */
    internal fun isNormalizedTitleMatch(
        candidateTitle: String,
        targetTitle: String,
        altTargetTitle: String?,
        candidateYear: String?,
        targetYear: String?
    ): Boolean {
        if (candidateTitle.isBlank()) return false
        if (!targetYear.isNullOrBlank() && !candidateYear.isNullOrBlank()) {
            val ty = targetYear.toIntOrNull()
            val cy = candidateYear.toIntOrNull()
            if (ty != null && cy != null && abs(ty - cy) > 1) return false
        }
        if (candidateTitle == targetTitle) return true
        if (!altTargetTitle.isNullOrBlank() && candidateTitle == altTargetTitle) return true
        if (targetTitle.length >= 5 && candidateTitle.startsWith("$targetTitle ")) return true
        if (!altTargetTitle.isNullOrBlank() && altTargetTitle.length >= 5 && candidateTitle.startsWith(
                "$altTargetTitle "
            )
        ) {
            return true
        }
        return false
    }
}
