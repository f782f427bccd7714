/*
 * Serves TMDB-shaped JSON from the catalogue; unlike TMDB, any non-blank api_key or Bearer value
 * is accepted, and the language parameter is ignored, so texts never change with it.
 */
package com.dalrotix.stubs

/**
 * Stand-in for the TMDB API (api.themoviedb.org/3) over the data folder's catalogue: lists (trending,
 * popular, now_playing, top_rated, airing_today...), discover, genre lists, search (multi, movie, tv),
 * find by IMDb id, movie and tv details (append_to_response credits, external_ids, images), seasons,
 * external ids, images and credits. Pages hold 20 results. Needs api_key or a Bearer token, as TMDB does.
 */
object TmdbApi : Handler {
    private const val PAGE = 20

    override fun handle(req: Request, data: DataFolder): Response {
        val token = req.header("authorization")?.removePrefix("Bearer")?.trim()
        if (req.params["api_key"].isNullOrBlank() && token.isNullOrEmpty()) {
            return Response.json(mapOf("status_code" to 7, "status_message" to "Invalid API key."), 401)
        }
        val cat = data.catalogue
        val p = req.path.removePrefix("/3/").trim('/').split('/')
        val page = req.params["page"]?.toIntOrNull() ?: 1
        val answer: Any? = when {
            // The time window (day or week) in p[2] is ignored here; every catalogue title in the
            // trending list is returned, where TMDB ranks by that window.
            p.size == 3 && p[0] == "trending" ->
                paged(of(cat, p[1]).filter { it.inList("trending") }.sortedByDescending { it.popularity ?: 0.0 }, page, cat)
            p.size == 2 && p[0] in KINDS && p[1].toIntOrNull() == null -> list(cat, p[0], p[1], page)
            p.size == 2 && p[0] == "discover" -> discover(cat, p[1], req.params, page)
            p.size == 3 && p[0] == "genre" && p[2] == "list" -> mapOf("genres" to cat.genres?.get(p[1]).orEmpty())
            p.size == 2 && p[0] == "search" -> search(cat, p[1], req.params, page)
            // Unlike TMDB, external_source is neither required nor read, and only movie_results
            // and tv_results are answered, without person, episode or season results.
            p.size == 2 && p[0] == "find" -> cat.byImdb(p[1]).let { t ->
                mapOf("movie_results" to listOfNotNull(t?.takeIf { !it.isSeries }?.let { item(it, cat) }),
                    "tv_results" to listOfNotNull(t?.takeIf { it.isSeries }?.let { item(it, cat) }))
            }
            p.size >= 2 && p[0] in KINDS -> cat.byTmdb(p[1].toIntOrNull() ?: 0, p[0] == "tv")?.let { title(it, p.drop(2), req, cat) }
            else -> null
        }
        return answer?.let { Response.json(it) }
            ?: Response.json(mapOf("status_code" to 34, "status_message" to "The resource you requested could not be found."), 404)
    }

    private val KINDS = setOf("movie", "tv")

    private fun of(cat: Catalogue, kind: String) = cat.all.filter {
        when (kind) { "movie" -> it.kind == "movie"; "tv" -> it.isSeries; else -> it.kind == "movie" || it.isSeries }
    }

    /** movie/{popular,now_playing,upcoming,top_rated}, tv/{popular,airing_today,on_the_air,top_rated}. */
    private fun list(cat: Catalogue, kind: String, name: String, page: Int): Any? {
        val members = of(cat, kind).filter { it.inList(name) }
        return when (name) {
            "popular" -> paged(members.sortedByDescending { it.popularity ?: 0.0 }, page, cat)
            "top_rated" -> paged(members.sortedByDescending { it.rating ?: 0.0 }, page, cat)
            "now_playing", "upcoming", "airing_today", "on_the_air" -> paged(members.sortedByDescending { it.date ?: "" }, page, cat)
            else -> null
        }
    }

    /** Filters with_genres, with_companies, with_watch_providers (a,b = all; a|b = any), with_original_language. */
    private fun discover(cat: Catalogue, kind: String, q: Map<String, String>, page: Int): Any {
        fun ids(value: String?, have: List<Int>?): Boolean = value.isNullOrBlank() ||
            if (value.contains('|')) value.split('|').any { it.trim().toIntOrNull() in have.orEmpty() }
            else value.split(',').all { it.trim().toIntOrNull() in have.orEmpty() }
        val found = of(cat, kind).filter {
            ids(q["with_genres"], it.genres) && ids(q["with_companies"], it.companies) &&
                ids(q["with_watch_providers"], it.providers) &&
                (q["with_original_language"].isNullOrBlank() || q["with_original_language"] == it.language)
        }
        val sort = q["sort_by"] ?: "popularity.desc"
        val sorted = when (sort.substringBefore('.')) {
            "vote_average" -> found.sortedBy { it.rating ?: 0.0 }
            "primary_release_date", "release_date", "first_air_date" -> found.sortedBy { it.date ?: "" }
            else -> found.sortedBy { it.popularity ?: 0.0 }
        }
        return paged(if (sort.endsWith(".asc")) sorted else sorted.reversed(), page, cat)
    }

    /** Title (or original title) contains the query; year, primary_release_year, first_air_date_year filter. */
    private fun search(cat: Catalogue, kind: String, q: Map<String, String>, page: Int): Any {
        val query = q["query"].orEmpty()
        val year = q["year"] ?: q["primary_release_year"] ?: q["first_air_date_year"]
        // Here multi searches movies and series only; TMDB's multi search also returns people.
        val found = of(cat, if (kind == "multi") "all" else kind)
            .filter { query.isNotBlank() && it.matches(query) && (year.isNullOrBlank() || it.year == year) }
        return paged(found.sortedByDescending { it.popularity ?: 0.0 }, page, cat)
    }

    private fun paged(all: List<Title>, page: Int, cat: Catalogue) = mapOf(
        "page" to page,
        "results" to all.drop((page - 1).coerceAtLeast(0) * PAGE).take(PAGE).map { item(it, cat) },
        "total_pages" to (all.size + PAGE - 1) / PAGE,
        "total_results" to all.size,
    )

    /** A list entry, with the fields of its media type. */
    private fun item(t: Title, cat: Catalogue): Map<String, Any?> {
        val tv = t.isSeries
        return mapOf(
            "id" to t.tmdb, "media_type" to if (tv) "tv" else "movie", "adult" to false,
            (if (tv) "name" else "title") to t.name, (if (tv) "original_name" else "original_title") to (t.original ?: t.name),
            (if (tv) "first_air_date" else "release_date") to t.date.orEmpty(), "overview" to t.overview.orEmpty(),
            "poster_path" to t.poster, "backdrop_path" to t.backdrop, "genre_ids" to t.genres.orEmpty(),
            "vote_average" to (t.rating ?: 0.0), "vote_count" to (t.votes ?: 0), "popularity" to (t.popularity ?: 0.0),
            "original_language" to (t.language ?: "en"),
        )
    }

    /** {kind}/{id} and its sub-resources. */
    private fun title(t: Title, rest: List<String>, req: Request, cat: Catalogue): Any? = when {
        rest.isEmpty() -> details(t, cat, req.params["append_to_response"].orEmpty().split(','))
        rest == listOf("external_ids") -> externalIds(t)
        rest == listOf("images") -> images(t)
        rest == listOf("credits") -> credits(t)
        rest.size == 2 && rest[0] == "season" -> t.seasons?.firstOrNull { it.number == rest[1].toIntOrNull() }?.let { season(t, it) }
        else -> null
    }

    private fun details(t: Title, cat: Catalogue, append: List<String>): Map<String, Any?> {
        val out = item(t, cat).toMutableMap()
        out.remove("genre_ids")
        out.remove("media_type")
        out["genres"] = t.genres.orEmpty().map { mapOf("id" to it, "name" to cat.genreName(it)) }
        out["imdb_id"] = t.imdb
        if (t.isSeries) {
            out["number_of_seasons"] = t.seasons.orEmpty().size
            out["number_of_episodes"] = t.seasons.orEmpty().sumOf { it.episodes.orEmpty().size }
            out["episode_run_time"] = listOfNotNull(t.runtime)
            out["created_by"] = listOfNotNull(t.director?.let { mapOf("name" to it) })
            out["seasons"] = t.seasons.orEmpty().map {
                mapOf("season_number" to it.number, "name" to (it.name ?: "Temporada ${it.number}"), "episode_count" to it.episodes.orEmpty().size)
            }
        } else {
            out["runtime"] = t.runtime ?: 0
        }
        if ("credits" in append) out["credits"] = credits(t)
        if ("external_ids" in append) out["external_ids"] = externalIds(t)
        if ("images" in append) out["images"] = images(t)
        return out
    }

    private fun externalIds(t: Title) = mapOf("id" to t.tmdb, "imdb_id" to t.imdb)

    /**
     * Cast entries carry only name and order, and crew only a director, far fewer fields than
     * TMDB's credits (character, id, profile_path and so on).
     */
    private fun credits(t: Title) = mapOf(
        "id" to t.tmdb,
        "cast" to t.cast.orEmpty().mapIndexed { i, name -> mapOf("name" to name, "order" to i) },
        "crew" to listOfNotNull(t.director?.let { mapOf("name" to it, "job" to "Director") }),
    )

    private fun images(t: Title) = mapOf(
        "id" to t.tmdb,
        "logos" to t.logos.orEmpty().map {
            mapOf("file_path" to it.path, "iso_639_1" to it.lang, "width" to (it.width ?: 0), "vote_average" to (it.vote ?: 0.0))
        },
        "backdrops" to listOfNotNull(t.backdrop?.let { mapOf("file_path" to it) }),
        "posters" to listOfNotNull(t.poster?.let { mapOf("file_path" to it) }),
    )

    private fun season(t: Title, s: Season) = mapOf(
        "id" to t.tmdb, "season_number" to s.number, "name" to (s.name ?: "Temporada ${s.number}"),
        "episodes" to s.episodes.orEmpty().map {
            mapOf("episode_number" to it.number, "season_number" to s.number, "name" to it.name, "overview" to it.overview.orEmpty(),
                "runtime" to it.runtime, "still_path" to it.still, "air_date" to it.date)
        },
    )
}
