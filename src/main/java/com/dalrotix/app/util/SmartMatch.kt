/*
 * Decides whether a locally listed title and a TMDB candidate describe the same work, returning a
 * scored SmartMatchResult. evaluate picks which local name to use and hands off to evaluateMatch.
 * evaluateMatch then follows a fixed order. cleanTitle strips catalog noise and pulls out a year.
 * extractKeyNumbers and checkKeyNumbers reject candidates whose sequel or part numbers disagree.
 * computeTextSimilarity gates on 0.80 similarity. Finally the year and genre scores are added and
 * compared against MATCH_THRESHOLD. The object holds no mutable state; its regexes are compiled
 * once and shared by every call.
 */
package com.dalrotix.app.util

import java.text.Normalizer
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object SmartMatch {
    /**
     * The total is at most 100: up to 70 from text, 15 from year and 15 from genre. At the minimum
     * similarity of 0.80, text gives 56, so 56+15+15=86 passes, but a genre score of 10 gives 81
     * and fails.
     */
    const val MATCH_THRESHOLD = 85

    private val DIACRITICS_REGEX = Regex("\\p{InCombiningDiacriticalMarks}+")

    /**
     * Matches any whole-word 1900–2099; cleanTitle then narrows the accepted year to 1920..2035.
     */
    private val YEAR_REGEX = Regex("\\b(19\\d{2}|20\\d{2})\\b")
    private val ROMAN_NUMERALS = setOf("i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x", "xi", "xii")

    private val IPTV_NOISE_PATTERN = Regex(
        "(?i)\\b(1080p|4k|720p|480p|fhd|hd|sd|uhd|2160p|3d|imax|remux|hevc|x264|x265|h264|h265|aac|ac3|dts|atmos|10bit|dublado|dub|legendado|leg|dual|multi|nacional|legendas|sub|pt-br|ptbr|pt_br|pt|en|audio\\s*5\\.1|5\\.1|7\\.1|web-dl|webrip|bluray|bdrip|hdrip|cam|telesync|ts|rc|★rc|vod|cine|br|brasil|completo|filmes?|s[ée]ries?|canais|tv|stream)\\b"
    )

    /**
     * Anchored at the start and requires a separator after the keyword, so "Filmes: Titanic"
     * becomes "Titanic". A bare leading keyword with no separator is left for IPTV_NOISE_PATTERN.
     */
    private val PREFIX_NOISE_PATTERN = Regex(
        "^(?:filmes?|s[ée]ries?|vod|canais|tv|4k|fhd|hd|br|lan[çc]amentos?|populares?|cinema|telecine|hbo|netflix|prime|disney|globo|globo\\s*play|assistir|ver)\\s*[:|\\-–|•|\\/|\\\\|\\|]\\s*",
        RegexOption.IGNORE_CASE
    )

    /**
     * Removes a bracket group only when its entire content is one listed tag, e.g. "(Dublado)" or
     * "[2010]". A group such as "(Dublado 1080p)" survives here; its brackets later become spaces
     * through PUNCTUATION_PATTERN.
     */
    private val BRACKETED_NOISE_PATTERN = Regex(
        "(?i)[\\(\\[\\{]\\s*(?:dublado|dub|legendado|leg|dual|audio|nacional|multi|legendas?|sub|pt-br|pt|br|en|latino|portugues|1080p|720p|480p|2160p|4k|uhd|fhd|hd|sd|cam|ts|tc|dvdrip|bluray|blu-ray|bdrip|web-dl|webrip|hdtv|hevc|x264|x265|h264|h265|10bit|ac3|dts|aac|mp4|mkv|avi|vod|cine|completo|s\\d+|t\\d+|\\d{4})\\s*[\\)\\]\\}]"
    )

    /**
     * Season, episode and chapter markers are removed before number extraction, so "S01E02" never
     * contributes key numbers.
     */
    private val SERIES_EP_PATTERN = Regex(
        "(?i)\\b(s\\d{1,2}\\s*e\\d{1,2}|season\\s*\\d{1,2}|temporada\\s*\\d{1,2}|t\\d{1,2}|cap[ií]tulo\\s*\\d+)\\b"
    )

    /**
     * Applied after lowercasing, so every character other than a-z, a digit or whitespace becomes
     * a space; an apostrophe therefore splits a word in two.
     */
    private val PUNCTUATION_PATTERN = Regex("[^a-z0-9\\s]")

    private val MULTI_SPACE_PATTERN = Regex("\\s+")

    fun cleanTitle(rawTitle: String): Pair<String, String?> {
        // A blank input yields an empty title and no year.
        if (rawTitle.isBlank()) return Pair("", null)
        
        // 1. Extract Year (the last 4-digit year found, if it lies within 1920..2035)
        val years = YEAR_REGEX.findAll(rawTitle).map { it.value }.toList()
        // The year is read from the raw text before any removal, so a bracketed year still counts.
        // For "Blade Runner 2049 (2017)" the matches are 2049 and 2017; the last, 2017, becomes
        // the year and 2049 stays in the title as a key number.
        val extractedYear = if (years.isNotEmpty()) {
            val lastYear = years.last()
            val y = lastYear.toIntOrNull()
            if (y != null && y in 1920..2035) lastYear else null
        } else null

        var clean = rawTitle
        
        // 2. Remove dynamic and structural noise keywords common in IPTV
        clean = PREFIX_NOISE_PATTERN.replace(clean, "")
        clean = SERIES_EP_PATTERN.replace(clean, " ")
        clean = BRACKETED_NOISE_PATTERN.replace(clean, " ")
        clean = IPTV_NOISE_PATTERN.replace(clean, " ")
        
        // Remove the extracted year from the string
        if (extractedYear != null) {
            // Only occurrences equal to the extracted year are removed; other years remain as
            // tokens.
            clean = clean.replace(Regex("\\b$extractedYear\\b"), " ")
        }
        
        // 3. Normalize text (diacritics, lower case, punctuation, and spacing)
        val normalized = Normalizer.normalize(clean, Normalizer.Form.NFD)
        val withoutDiacritics = normalized.replace(DIACRITICS_REGEX, "")
        // Locale.ROOT keeps lowercasing independent of the device locale.
        val lowerCase = withoutDiacritics.lowercase(Locale.ROOT)
        val withoutPunctuation = lowerCase.replace(PUNCTUATION_PATTERN, " ")
        val cleaned = withoutPunctuation.replace(MULTI_SPACE_PATTERN, " ").trim()
        
        return Pair(cleaned, extractedYear)
    }

    /**
     * Collects digit tokens and the Roman numerals i–xii as normalized Arabic strings; all other
     * words are ignored. The knownYear skip matters when the year came from metadata and was never
     * removed from the title.
     */
    fun extractKeyNumbers(cleanedTitle: String, knownYear: String?): Set<String> {
        val tokens = cleanedTitle.split(" ").filter { it.isNotBlank() }
        val numbers = mutableSetOf<String>()
        for (token in tokens) {
            // Skip if the token is the release year
            if (token == knownYear) continue
            
            // Handle regular numbers
            if (token.all { it.isDigit() }) {
                // Remove leading zeros (e.g., "04" becomes "4")
                val normalizedDigit = token.trimStart('0').ifEmpty { "0" }
                numbers.add(normalizedDigit)
                continue
            }
            
            // Handle Roman numerals (convert to arabic)
            if (token in ROMAN_NUMERALS) {
                val arabic = when (token) {
                    "i" -> "1"
                    "ii" -> "2"
                    "iii" -> "3"
                    "iv" -> "4"
                    "v" -> "5"
                    "vi" -> "6"
                    "vii" -> "7"
                    "viii" -> "8"
                    "ix" -> "9"
                    "x" -> "10"
                    "xi" -> "11"
                    "xii" -> "12"
                    else -> token
                }
                numbers.add(arabic)
            }
        }
        return numbers
    }

    /**
     * Together the two checks amount to set equality. Two empty sets are compatible, while {2}
     * against {} is not.
     */
    fun checkKeyNumbers(localNumbers: Set<String>, tmdbNumbers: Set<String>): Boolean {
        // Compatible only if local has all the numbers tmdb has AND tmdb has all numbers local has.
        if (tmdbNumbers.isNotEmpty()) {
            if (!localNumbers.containsAll(tmdbNumbers)) return false
        }
        if (localNumbers.isNotEmpty()) {
            if (!tmdbNumbers.containsAll(localNumbers)) return false
        }
        return true
    }

    /**
     * Standard edit-distance table: dp[i][j] is the distance between the first i chars of s1 and
     * the first j chars of s2. Time and memory are both proportional to the product of the
     * lengths.
     */
    private fun levenshteinDistance(s1: String, s2: String): Int {
        val dp = Array(s1.length + 1) { IntArray(s2.length + 1) }
        for (i in 0..s1.length) dp[i][0] = i
        for (j in 0..s2.length) dp[0][j] = j
        for (i in 1..s1.length) {
            for (j in 1..s2.length) {
                val substitutionCost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1, // deletion
                    dp[i][j - 1] + 1, // insertion
                    dp[i - 1][j - 1] + substitutionCost // substitution
                )
            }
        }
        return dp[s1.length][s2.length]
    }

    private fun jaroWinklerSimilarity(s1: String, s2: String): Double {
        if (s1 == s2) return 1.0
        if (s1.isEmpty() || s2.isEmpty()) return 0.0

        // The window is half the longer length minus one. When both strings have at most one
        // character, it is -1 and differing strings score 0.0, since equal strings were already
        // returned above.
        val matchWindow = max(s1.length, s2.length) / 2 - 1
        if (matchWindow < 0) return 0.0

        val s1Matched = BooleanArray(s1.length)
        val s2Matched = BooleanArray(s2.length)
        var matches = 0

        // Each s1 character greedily claims the first unclaimed equal s2 character inside its
        // window; the break keeps any match to one pair.
        for (i in s1.indices) {
            val start = max(0, i - matchWindow)
            val end = minOf(i + matchWindow + 1, s2.length)
            for (j in start until end) {
                if (!s2Matched[j] && s1[i] == s2[j]) {
                    s1Matched[i] = true
                    s2Matched[j] = true
                    matches++
                    break
                }
            }
        }

        if (matches == 0) return 0.0

        // Walks both matched sequences in order; each position where the characters differ counts
        // once, and the count is halved in the formula below.
        var transpositions = 0
        var k = 0
        for (i in s1.indices) {
            if (s1Matched[i]) {
                while (!s2Matched[k]) k++
                if (s1[i] != s2[k]) transpositions++
                k++
            }
        }
        // The Jaro value is the mean of three ratios: matches over each length, and non-transposed
        // matches over total matches.
        val distance = (matches.toDouble() / s1.length + 
                matches.toDouble() / s2.length + 
                (matches - transpositions / 2.0) / matches) / 3.0

        // Winkler boost for a common prefix of up to 4 chars with scale 0.1. For example, Jaro 0.9
        // with a 4-char prefix gives 0.9 + 4·0.1·0.1 = 0.94.
        var prefixLen = 0
        val maxPrefixLen = min(4, min(s1.length, s2.length))
        for (i in 0 until maxPrefixLen) {
            if (s1[i] == s2[i]) prefixLen++
            else break
        }

        return distance + (prefixLen * 0.1 * (1.0 - distance))
    }

    /**
     * Returns the best of several similarity measures in 0..1. For "matrix" vs "matrx",
     * Levenshtein gives 1 − 1/6 ≈ 0.833, and the larger of that and Jaro-Winkler is kept.
     */
    fun computeTextSimilarity(s1: String, s2: String): Double {
        if (s1.isBlank() || s2.isBlank()) return 0.0
        if (s1 == s2) return 1.0

        // 1. Levenshtein with spaces
        val maxLen = max(s1.length, s2.length).toDouble()
        val lev1 = levenshteinDistance(s1, s2).toDouble()
        val levSim1 = 1.0 - (lev1 / maxLen)

        // 2. Jaro-Winkler with spaces
        val jw1 = jaroWinklerSimilarity(s1, s2)
        
        var best = max(levSim1, jw1)

        // 3. Compact spaces (for "Mini Crush" vs "MiniCrush", "Homem de Ferro" vs "HomemdeFerro")
        val compact1 = s1.replace(" ", "")
        val compact2 = s2.replace(" ", "")
        
        // The space-free comparison runs only when s1 itself contained spaces, so argument order
        // matters: evaluateMatch always passes the local title first.
        if (compact1.isNotEmpty() && compact2.isNotEmpty() && compact1 != s1) {
            val maxLenC = max(compact1.length, compact2.length).toDouble()
            val levC = levenshteinDistance(compact1, compact2).toDouble()
            val levSimC = 1.0 - (levC / maxLenC)
            
            val jwC = jaroWinklerSimilarity(compact1, compact2)
            
            val compactSim = max(levSimC, jwC)
            best = max(best, compactSim)
        }

        return best
    }

    /**
     * Both years must parse for a penalty to apply. A difference of up to 1 earns 15, for example
     * 2010 vs 2011. A difference of 2 earns 5. Anything larger costs 35. A missing or unparsable
     * year on either side scores 15, the same as a match.
     */
    fun computeYearScore(localYear: String?, tmdbYear: String?): Int {
        val yLocal = localYear?.toIntOrNull()
        val yTmdb = tmdbYear?.toIntOrNull()

        return if (yLocal != null && yTmdb != null) {
            val diff = abs(yLocal - yTmdb)
            when {
                diff <= 1 -> 15
                diff == 2 -> 5
                else -> -35
            }
        } else {
            15
        }
    }

    fun computeGenreScore(localCategory: String, tmdbGenres: String?): Int {
        val normalizedLocal = Normalizer.normalize(localCategory, Normalizer.Form.NFD)
        val cleanLocal = normalizedLocal.replace(DIACRITICS_REGEX, "").lowercase(Locale.ROOT)

        val normalizedTmdb = if (tmdbGenres != null) {
            val nt = Normalizer.normalize(tmdbGenres, Normalizer.Form.NFD)
            nt.replace(DIACRITICS_REGEX, "").lowercase(Locale.ROOT)
        } else {
            ""
        }

        val broadCategories = listOf("filmes", "series", "geral", "vod", "lancamentos", "4k", "fhd", "hd", "populares", "todos")
        // A short category containing any broad word, e.g. "Filmes 4K", gets full credit without
        // looking at TMDB genres. The 15-char limit keeps longer specific names such as "Filmes de
        // Terror Classicos" in the genre checks.
        val isBroad = broadCategories.any { cleanLocal.contains(it) } && cleanLocal.length <= 15
        if (isBroad) return 15

        // With no TMDB genres there is nothing to contradict, so full credit is given.
        if (normalizedTmdb.isBlank()) return 15

        val horrorGenres = listOf("terror", "horror", "suspense", "crime", "slasher", "zumbi")
        val kidsGenres = listOf("infantil", "kids", "desenho", "animacao", "animado", "familia")

        val localIsKids = kidsGenres.any { cleanLocal.contains(it) }
        val tmdbIsHorror = horrorGenres.any { normalizedTmdb.contains(it) }
        
        val localIsHorror = horrorGenres.any { cleanLocal.contains(it) }
        val tmdbIsKids = kidsGenres.any { normalizedTmdb.contains(it) }

        // A kids/horror conflict in either direction costs 35. "crime" and "suspense" also count
        // as horror here.
        if ((localIsKids && tmdbIsHorror) || (localIsHorror && tmdbIsKids)) {
            return -35
        }

        // Category words of 4 or more chars are substring-searched in the TMDB genres; "Acao e
        // Aventura" checks "acao" and "aventura". A hit scores 15 and no hit scores 10.
        val localTokens = cleanLocal.split(" ", "/", "|", "-").filter { it.length >= 4 }
        for (token in localTokens) {
            if (normalizedTmdb.contains(token)) {
                return 15
            }
        }

        return 10
    }

    /**
     * Entry point with defaults; uses [localRawTitle] instead of [localRawName] when it is not blank.
     */
    fun evaluate(
        localRawName: String = "",
        localCategory: String = "",
        localRawYear: String? = null,
        tmdbTitle: String = "",
        tmdbOriginalTitle: String? = null,
        tmdbYear: String? = null,
        tmdbGenres: String? = null,
        localRawTitle: String? = null
    ): SmartMatchResult {
        // A non-blank localRawTitle wins over localRawName.
        val actualLocalName = if (!localRawTitle.isNullOrBlank()) localRawTitle else localRawName
        return evaluateMatch(
            localRawName = actualLocalName,
            localCategory = localCategory,
            localRawYear = localRawYear,
            tmdbTitle = tmdbTitle,
            tmdbOriginalTitle = tmdbOriginalTitle,
            tmdbYear = tmdbYear,
            tmdbGenres = tmdbGenres
        )
    }

    /**
     * The returned reason names the step that decided the result. Each early rejection reports a
     * score of 0 and zero subscores.
     */
    fun evaluateMatch(
        localRawName: String,
        localCategory: String,
        localRawYear: String?,
        tmdbTitle: String,
        tmdbOriginalTitle: String?,
        tmdbYear: String?,
        tmdbGenres: String? = null
    ): SmartMatchResult {
        // Step 1: Clean titles & fetch years
        val cleanedLocalPair = cleanTitle(localRawName)
        val localTitleClean = cleanedLocalPair.first
        var localYearKey = cleanedLocalPair.second

        val cleanedTmdbPair = cleanTitle(tmdbTitle)
        val tmdbTitleClean = cleanedTmdbPair.first
        var tmdbYearKey = cleanedTmdbPair.second

        // Only the cleaned original title is kept; any year found in it is discarded.
        val tmdbOriginalTitleClean = if (!tmdbOriginalTitle.isNullOrBlank()) cleanTitle(tmdbOriginalTitle).first else ""

        // Merge years if title parsing didn't contain years but explicit metadata years do
        if (localYearKey == null) localYearKey = if (localRawYear.isNullOrBlank()) null else localRawYear
        if (tmdbYearKey == null) tmdbYearKey = if (tmdbYear.isNullOrBlank()) null else tmdbYear

        // Step 2: "Números-chave" Guards
        val localNumbers = extractKeyNumbers(localTitleClean, localYearKey)
        val tmdbNumbers = extractKeyNumbers(tmdbTitleClean, tmdbYearKey)
        val tmdbOriginalNumbers = if (tmdbOriginalTitleClean.isNotBlank()) extractKeyNumbers(tmdbOriginalTitleClean, tmdbYearKey) else emptySet()

        // Local key numbers must agree with those of the TMDB title or the original title
        val isCompatibleWithTitle = checkKeyNumbers(localNumbers, tmdbNumbers)
        // Without an original title this is false, so the original title cannot rescue the match.
        val isCompatibleWithOriginal = if (tmdbOriginalTitleClean.isNotBlank()) checkKeyNumbers(localNumbers, tmdbOriginalNumbers) else false

        // Rejection requires at least one side to have numbers; if both sets are empty,
        // checkKeyNumbers already returned true. The reason lists only the main-title numbers, not
        // the original-title ones.
        if (!isCompatibleWithTitle && !isCompatibleWithOriginal && (tmdbNumbers.isNotEmpty() || localNumbers.isNotEmpty())) {
            return SmartMatchResult(
                isMatch = false,
                score = 0,
                textSimilarity = 0.0,
                textScore = 0,
                yearScore = 0,
                genreScore = 0,
                reason = "KeyNumberMismatch(Local=$localNumbers, TMDb=$tmdbNumbers)"
            )
        }

        // Step 3: Text Similarity Check
        val simWithTitle = computeTextSimilarity(localTitleClean, tmdbTitleClean)
        val simWithOriginal = if (tmdbOriginalTitleClean.isNotBlank()) {
            computeTextSimilarity(localTitleClean, tmdbOriginalTitleClean)
        } else {
            0.0
        }
        val bestTextSim = maxOf(simWithTitle, simWithOriginal)

        // Candidates below 0.80 are rejected before any year or genre scoring.
        if (bestTextSim < 0.80) {
            return SmartMatchResult(
                isMatch = false,
                score = 0,
                textSimilarity = bestTextSim,
                textScore = 0,
                yearScore = 0,
                genreScore = 0,
                reason = "TextSimilarityBelow80(${(bestTextSim * 100).roundToInt()}%)"
            )
        }

        // Step 4: Scoring Calculation
        val textScore = (bestTextSim * 70.0).roundToInt()
        val yearScore = computeYearScore(localYearKey, tmdbYearKey)
        val genreScore = computeGenreScore(localCategory, tmdbGenres)

        // Clamping keeps penalties from going below zero. For example, 56 − 35 − 35 = −14 becomes
        // 0.
        val totalScore = (textScore + yearScore + genreScore).coerceIn(0, 100)
        val isApproved = totalScore >= MATCH_THRESHOLD

        return SmartMatchResult(
            isMatch = isApproved,
            score = totalScore,
            textSimilarity = bestTextSim,
            textScore = textScore,
            yearScore = yearScore,
            genreScore = genreScore,
            reason = if (isApproved) "MatchApproved($totalScore/100)" else "ScoreBelowThreshold($totalScore/100)"
        )
    }
}
