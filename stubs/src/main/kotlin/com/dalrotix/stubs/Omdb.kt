/*
 * Answers from the catalogue as OMDb would; unlike OMDb, any non-blank apikey is accepted, and
 * search returns every match in one answer instead of pages of ten, with the page parameter
 * ignored.
 */
package com.dalrotix.stubs

/**
 * Stand-in for OMDb (www.omdbapi.com) over the data folder's catalogue: `i=` (IMDb id), `t=` (exact
 * title or original title, accents and case aside) and `s=` (search), each with `type=` and `y=`.
 * Needs apikey, as OMDb does; an unknown title answers Response "False".
 */
object Omdb : Handler {
    override fun handle(req: Request, data: DataFolder): Response {
        val q = req.params
        if (q["apikey"].isNullOrBlank()) return Response.json(mapOf("Response" to "False", "Error" to "No API key provided."), 401)
        val cat = data.catalogue
        fun wanted(t: Title) = t.imdb != null && (t.kind == "movie" || t.isSeries) &&
            (q["type"].isNullOrBlank() || q["type"] == t.kind) && (q["y"].isNullOrBlank() || q["y"] == t.year)
        val id = q["i"]
        val exact = q["t"]
        val search = q["s"]
        val answer = when {
            id != null -> cat.byImdb(id)?.let { full(it, cat) }
            exact != null -> cat.all.firstOrNull { wanted(it) && it.sameTitle(exact) }?.let { full(it, cat) }
            search != null -> cat.all.filter { wanted(it) && it.matches(search) }.takeIf { it.isNotEmpty() }?.let { found ->
                mapOf("Search" to found.map {
                    mapOf("Title" to (it.original ?: it.name), "Year" to (it.year ?: "N/A"), "imdbID" to it.imdb,
                        "Type" to it.kind, "Poster" to (imageUrl(it.poster) ?: "N/A"))
                }, "totalResults" to found.size.toString(), "Response" to "True")
            }
            else -> null
        }
        return Response.json(answer ?: mapOf("Response" to "False", "Error" to "Movie not found!"))
    }

    private fun full(t: Title, cat: Catalogue): Map<String, String> {
        fun na(v: Any?) = v?.toString()?.takeIf { it.isNotBlank() } ?: "N/A"
        return mapOf(
            "Title" to (t.original ?: t.name), "Year" to na(t.year), "Rated" to na(t.certification),
            "Runtime" to na(t.runtime?.let { "$it min" }), "Genre" to na(t.genres?.mapNotNull { cat.genreName(it) }?.joinToString(", ")),
            "Director" to na(t.director), "Actors" to na(t.cast?.joinToString(", ")), "Plot" to na(t.overview),
            "Poster" to na(imageUrl(t.poster)), "imdbRating" to na(t.rating), "imdbVotes" to na(t.votes),
            "imdbID" to na(t.imdb), "Type" to t.kind, "Response" to "True",
        )
    }
}
