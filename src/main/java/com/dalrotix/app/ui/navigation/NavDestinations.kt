package com.dalrotix.app.ui.navigation

/**
 * Central registry of navigation route strings and builder functions.
 * Keeps navigation graph definitions clean and typo-safe.
 */
object NavDestinations {

    // ── Route patterns ───────────────────────────────────────────────────────
    const val ROUTE_PLAYLISTS       = "playlists"
    const val ROUTE_HOME            = "home"
    const val ROUTE_LIVE            = "live"
    const val ROUTE_MOVIES          = "movies"
    const val ROUTE_SERIES          = "series"
    /**
     * Each braced placeholder must match its ARG_ key below, or the argument cannot be read back.
     */
    const val ROUTE_MOVIE_DETAILS   = "movie_details/{movieId}"
    const val ROUTE_SERIES_DETAILS  = "series_details/{seriesId}"
    const val ROUTE_PLAYER          = "player_screen/{streamUrl}"
    const val ROUTE_FAVORITES       = "favorites"
    const val ROUTE_SETTINGS        = "settings"

    // ── Argument keys ─────────────────────────────────────────────────────────
    const val ARG_MOVIE_ID  = "movieId"
    const val ARG_SERIES_ID = "seriesId"
    const val ARG_STREAM_URL = "streamUrl"

    // ── Route builders ─────────────────────────────────────────────────────
    fun buildMovieDetailsRoute(movieId: String): String {
        // URLEncoder turns "/" into %2F and spaces into "+", so "a/b c" becomes "a%2Fb+c" and
        // stays one path segment.
        val encoded = java.net.URLEncoder.encode(movieId, "UTF-8")
        return "movie_details/$encoded"
    }

    /** Decode encoded movie id path segment passed through [ROUTE_MOVIE_DETAILS]. */
    fun parseMovieId(rawArg: String): String =
        try {
            java.net.URLDecoder.decode(rawArg, "UTF-8")
        } catch (_: Exception) {
            // A malformed escape such as a lone "%" makes decode throw, so the raw argument is
            // used unchanged.
            rawArg
        }

    fun buildSeriesDetailsRoute(seriesId: String): String {
        val encoded = java.net.URLEncoder.encode(seriesId, "UTF-8")
        return "series_details/$encoded"
    }

    fun parseSeriesId(rawArg: String): String =
        try {
            java.net.URLDecoder.decode(rawArg, "UTF-8")
        } catch (_: Exception) {
            rawArg
        }

    /**
     * Builds the player route. The stream URL is URL-encoded so it can
     * safely travel as a single navigation argument.
     */
    fun buildPlayerRoute(streamUrl: String): String {
        // Escaping "/", "?" and ":" keeps the whole stream URL inside the single {streamUrl}
        // segment.
        val encoded = java.net.URLEncoder.encode(streamUrl, "UTF-8")
        return "player_screen/$encoded"
    }

    /**
     * Decodes the stream-URL argument; returns it unchanged if decoding fails.
     */
    fun parseStreamUrl(rawArg: String): String =
        try { java.net.URLDecoder.decode(rawArg, "UTF-8") } catch (_: Exception) { rawArg }
}
