/*
 * Holds one catalog entry as Gson fills it from JSON, and turns it into the app's MovieItem or
 * SeriesItem. Computed getters clean up the year, rating, genres, description and IMDb ID, and
 * work them out again on each access. The two conversion methods combine these results, pick an ID
 * by a fixed precedence, and fill in missing artwork. The class has no mutable state, so the
 * getters and conversions can be called in any order.
 */
package com.dalrotix.app.data.model

import com.google.gson.annotations.SerializedName

// ─── CATALOG RESPONSE ────────────────────────────────────────────────────────

data class StremioMetaItem(
    @SerializedName("id")           val id: String = "",
    @SerializedName("imdb_id")      val imdbId: String? = null,
    @SerializedName("moviedb_id")   val moviedbId: Int? = null,   // TMDB ID
    @SerializedName("type")         val type: String = "movie",
    @SerializedName("name")         val name: String = "",
    @SerializedName("poster")       val poster: String? = null,
    @SerializedName("posterShape")  val posterShape: String? = "regular",
    @SerializedName("background")   val background: String? = null,
    @SerializedName("banner")       val banner: String? = null,
    @SerializedName("logo")         val logo: String? = null,
    @SerializedName("description")  val description: String? = null,
    @SerializedName("releaseInfo")  val releaseInfo: String? = null,
    @SerializedName("year")         val year: String? = null,
    @SerializedName("imdbRating")   val imdbRating: String? = null,
    @SerializedName("genres")       val genres: List<String>? = null,
    @SerializedName("genre")        val genre: List<String>? = null,
    @SerializedName("genreIds")     val genreIds: List<Int>? = null
) {
    /** Retorna o ano limpo: "2024", "2024-2026" → "2024" */
    val cleanYear: String? get() {
        val raw = releaseInfo ?: year ?: return null
        // Takes the first standalone 19xx or 20xx year. For example, "2024-2026" gives "2024".
        // Because releaseInfo is checked before year, a non-null releaseInfo always wins.
        val match = Regex("\\b(19|20)\\d{2}\\b").find(raw)
        // When no year matches, the first four characters are kept as they are (for example
        // "TBA"), and a blank raw value gives null.
        return match?.value ?: raw.take(4).takeIf { it.isNotBlank() }
    }

    /** Retorna o rating limpo: nunca retorna "null", blank ou "0.0" */
    val cleanRating: String? get() {
        val raw = imdbRating?.trim() ?: return null
        if (raw.isBlank() || raw == "null") return null
        // A value that is not numeric, such as "N/A", becomes 0.0 and is then rejected.
        val numeric = raw.toDoubleOrNull() ?: 0.0
        // Written as a negation so that NaN, which fails every comparison, is also rejected along
        // with zero and negative values.
        if (!(numeric > 0.0)) return null
        return raw
    }

    /** Retorna a lista de gêneros com fallback: genres → genre → genreIds (TMDB) → vazio */
    val effectiveGenres: List<String> get() {
        // 1) Campos genres / genre como strings
        val strGenres = genres?.takeIf { it.isNotEmpty() }
            ?: genre
            ?: emptyList()
        // Blank strings are dropped before the check below, so a list such as ["", " "] still
        // falls through to the genreIds fallback.
        val cleaned = strGenres.filter { it.isNotBlank() }
        if (cleaned.isNotEmpty()) return cleaned
        // 2) Fallback: genreIds do TMDB → nomes em português
        return genreIds.orEmpty().mapNotNull { TMDB_GENRE_PT_BR[it] }
    }

    /**
     * Empty string when no genre source yields anything.
     */
    val formattedGenre: String get() = effectiveGenres.joinToString(", ")

    /** Remove o marcador ⭐ TMDB: do fim da descrição */
    val cleanDescription: String? get() {
        val raw = description ?: return null
        // Strips everything from the "⭐ TMDB:" marker to the end, but only when one or two
        // newlines come right before it.
        val cleaned = raw
            .replace(Regex("\\n{1,2}⭐\\s*TMDB:[\\s\\S]*$"), "")
            .trim()
        // If stripping leaves nothing, for example when the text was only the marker, the trimmed
        // original is returned instead of null.
        return cleaned.takeIf { it.isNotBlank() } ?: raw.trim().takeIf { it.isNotBlank() }
    }

    /**
     * Retorna o IMDB ID resolvido:
     * - Se `imdbId` preenchido e começa com "tt" → usa diretamente
     * - Se `id` começa com "tt" → usa o id como IMDB ID
     * - Caso contrário retorna null
     */
    val resolvedImdbId: String? get() {
        // Prioridade 1: campo imdbId
        val m = imdbId
        if (m != null && m.startsWith("tt")) return m.trim()
        // Prioridade 2: id já é um tt
        return if (id.startsWith("tt")) id.trim() else null
    }

    fun toMovieItem(playlistId: String = "", categoryName: String? = null): MovieItem {
        val cleanName = name.trim().ifBlank { "Filme" }
        // Precedence runs from a positive moviedbId ("tmdb_m_550") to a resolved IMDb ID to the
        // raw id, and finally to a name hash. A moviedbId of 0 is skipped.
        val effectiveId = when {
            // moviedb_id presente → ID TMDB
            moviedbId != null && moviedbId > 0 -> "tmdb_m_$moviedbId"
            // IMDB ID (tt...) resolvido
            !resolvedImdbId.isNullOrBlank() -> resolvedImdbId!!
            // Último recurso
            else -> id.trim().ifBlank { "movie_${cleanName.hashCode()}" }
        }
        // A blank poster counts as missing, so the image URL built from the IMDb ID takes its
        // place. With no IMDb ID, the poster stays null.
        val poster = poster.takeIf { it.isNullOrBlank() == false }
            ?: resolvedImdbId?.let { "https://images.metahub.space/poster/medium/$it/img" }
        // background is preferred over banner. A non-null but blank background hides banner and
        // falls through to the IMDb-based URL, and then to the resolved poster.
        val backdrop = (background ?: banner).takeIf { it.isNullOrBlank() == false }
            ?: resolvedImdbId?.let { "https://images.metahub.space/background/medium/$it/img" }
            ?: poster
        // Usa o primeiro gênero canônico do effectiveGenres como categoria padrão se nenhuma fornecida
        val category = categoryName ?: effectiveGenres.firstOrNull() ?: "Filmes"
        // The rating gets a "/10" suffix, so "7.5" becomes "7.5/10".
        return MovieItem(
            id = effectiveId,
            playlistId = playlistId,
            name = cleanName,
            "",
            posterUrl = poster,
            backdropUrl = backdrop,
            category = category,
            year = cleanYear,
            genre = formattedGenre,
            rating = cleanRating?.let { r -> if (!r.contains("/")) "$r/10" else r },
            description = cleanDescription
        )
    }

    fun toSeriesItem(playlistId: String = "", categoryName: String? = null): SeriesItem {
        val cleanName = name.trim().ifBlank { "Série" }
        val effectiveId = when {
            // The "tmdb_s_" prefix keeps a series apart from a movie that carries the same TMDB
            // number.
            moviedbId != null && moviedbId > 0 -> "tmdb_s_$moviedbId"
            !resolvedImdbId.isNullOrBlank() -> resolvedImdbId!!
            else -> id.trim().ifBlank { "series_${cleanName.hashCode()}" }
        }
        val poster = poster.takeIf { it.isNullOrBlank() == false }
            ?: resolvedImdbId?.let { "https://images.metahub.space/poster/medium/$it/img" }
        val backdrop = (background ?: banner).takeIf { it.isNullOrBlank() == false }
            ?: resolvedImdbId?.let { "https://images.metahub.space/background/medium/$it/img" }
            ?: poster
        // An explicit categoryName wins even when it is an empty string. Otherwise the first
        // effective genre is used, and "Séries" only when there are no genres at all.
        val category = categoryName ?: effectiveGenres.firstOrNull() ?: "Séries"
        return SeriesItem(
            id = effectiveId,
            playlistId = playlistId,
            name = cleanName,
            posterUrl = poster,
            category = category,
            year = cleanYear,
            genre = formattedGenre,
            rating = cleanRating?.let { r -> if (!r.contains("/")) "$r/10" else r },
            description = cleanDescription,
            backdropUrl = backdrop
        )
    }

    /**
     * Genre IDs missing from this table are silently dropped by effectiveGenres.
     */
    companion object {
        // Tabela TMDB genre ID → nome em português
        private val TMDB_GENRE_PT_BR = mapOf(
            28    to "Ação",         12    to "Aventura",   16    to "Animação",
            35    to "Comédia",      80    to "Crime",      99    to "Documentário",
            18    to "Drama",        10751 to "Família",    14    to "Fantasia",
            36    to "História",     27    to "Terror",     10402 to "Música",
            9648  to "Mistério",     10749 to "Romance",   878   to "Ficção Científica",
            10770 to "Cinema TV",    53    to "Suspense",   10752 to "Guerra",
            37    to "Faroeste",     10759 to "Ação e Aventura",
            10762 to "Infantil",    10763 to "Notícias",     10764 to "Reality",
            10765 to "Sci-Fi e Fantasia", 10766 to "Novela", 10767 to "Talk Show",
            10768 to "Guerra e Política"
        )
    }
}
