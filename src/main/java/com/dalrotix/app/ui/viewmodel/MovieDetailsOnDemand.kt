/*
 * Fills in a movie's details on demand and hands the result to a callback on the main thread.
 * Custom addon ids take a separate path: metadata from the origin addon overlays the movie, and
 * the function returns early. Other movies are first matched to a local stream when their id,
 * playlist or stream URL is unusable. They are then enriched from their playlist's Xtream VOD
 * info, then from TMDb, with OMDb used only when TMDb gives nothing. Each stage copies the movie
 * and keeps the earlier value wherever the new source has none, and the result is stored only for
 * a real, non-addon playlist.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.api.getMovieDetailsById
import com.dalrotix.app.data.model.MovieItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Network and database work runs on the caller's dispatcher, and only the callbacks switch to
 * Dispatchers.Main. Failures in the Xtream and TMDb/OMDb stages are logged and skipped, so
 * onLoaded still receives the partly filled movie.
 */
suspend fun DalroTixViewModel.loadMovieDetails(movie: MovieItem, onLoaded: (MovieItem) -> Unit) {
    // 0. Primero tratar nuestros IDs personalizados de Addons
    val parsed = com.dalrotix.app.data.repository.UserAddonCatalogRepository.parseCustomStremioId(movie.id)
    // A non-null parse marks a user addon id. If no origin addon matches, metaDetail stays null
    // and the movie is passed on unchanged.
    if (parsed != null) {
        val addon = com.dalrotix.app.data.repository.UserAddonCatalogRepository.getOriginAddon(parsed.rawId, parsed.rawType)
        val metaDetail = if (addon != null) {
            com.dalrotix.app.data.api.StremioApiClient.getMeta(addon.first, parsed.rawType, parsed.rawId)
        } else null
        
        // Each field keeps its old value when the addon's is null or blank. For example,
        // releaseInfo "2014-2019" yields year "2014" through take(4), and genres [Drama, Crime]
        // become "Drama, Crime".
        val filledMovie = if (metaDetail != null) {
            movie.copy(
                posterUrl = metaDetail.poster?.takeIf { it.isNotBlank() } ?: movie.posterUrl,
                backdropUrl = metaDetail.background?.takeIf { it.isNotBlank() } ?: movie.backdropUrl,
                year = metaDetail.releaseInfo?.take(4)?.takeIf { it.isNotBlank() } ?: movie.year,
                genre = metaDetail.genres?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: movie.genre,
                rating = metaDetail.imdbRating?.takeIf { it.isNotBlank() } ?: movie.rating,
                description = metaDetail.description?.takeIf { it.isNotBlank() } ?: movie.description,
                duration = metaDetail.runtime?.takeIf { it.isNotBlank() } ?: movie.duration,
                director = metaDetail.director?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: movie.director,
                cast = metaDetail.cast?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: movie.cast
            )
        } else movie

        withContext(Dispatchers.Main) {
            onLoaded(filledMovie)
        }
        // Addon movies skip local matching, Xtream, TMDb/OMDb and the database write.
        return
    }

    // Si el ID viene de TMDB o carece de playlist o de URL de stream,
    // forzamos una resolución al inventario local primero.
    val localizedMovie = if (movie.id.startsWith("tmdb_") || movie.streamUrl.isBlank() || movie.playlistId.isBlank()) {
        // A local match found by name and year replaces only id, playlistId and streamUrl. Without
        // a match, an empty playlistId stays empty and the Xtream stage is skipped.
        val local = findLocalMovieStream(movie.name, movie.year)
        if (local != null) {
            movie.copy(
                id = local.id,
                playlistId = local.playlistId,
                streamUrl = local.streamUrl
            )
        } else movie
    } else movie

    var updatedMovie = localizedMovie
    // Set only when the playlist row exists, and it gates the database write at the end.
    var hasRealPlaylist = false
    // These two Xtream values steer the later TMDb/OMDb lookup and stay null when Xtream is
    // skipped or fails.
    var xtreamImdbId: String? = null
    var xtreamOName: String? = null

    // 1. Try Xtream VOD detailed info (synopsis, director, cast, etc.)
    var playlist: com.dalrotix.app.data.model.Playlist? = null
    if (updatedMovie.playlistId.isNotBlank()) {
        playlist = db.playlistDao().getPlaylistById(updatedMovie.playlistId)
        if (playlist != null) hasRealPlaylist = true
        
        if (playlist != null && playlist.type == com.dalrotix.app.data.model.PlaylistType.XTREAM) {
            val serverUrl = playlist.url
            val username = playlist.username
            val password = playlist.password

            // If any Xtream credential is null, the VOD request is silently skipped.
            if (serverUrl != null && username != null && password != null) {
                try {
                    val client = com.dalrotix.app.data.api.XtreamApiClient(serverUrl, username, password)
                    // The current id is sent as the VOD id, which may be the one taken from the
                    // local match.
                    val details = client.getVodDetails(updatedMovie.id)
                    if (details != null && details.has("info")) {
                        val info = details.getJSONObject("info")
                        
                        // Extraer IDs para enriquecimiento posterior extra de ser necesario
                        val imdbIdRaw = info.optString("imdb_id").trim()
                        // The literal text "null" is treated like an absent id.
                        if (imdbIdRaw.isNotBlank() && !imdbIdRaw.equals("null", ignoreCase = true)) xtreamImdbId = imdbIdRaw
                        // o_name is chosen whenever the key exists, even if it is empty, and then
                        // original_name is never consulted.
                        val oNameRaw = if (info.has("o_name")) info.optString("o_name") else info.optString("original_name")
                        if (oNameRaw.isNotBlank() && !oNameRaw.equals("null", ignoreCase = true)) xtreamOName = oNameRaw
                        
                        // The fallbacks, first description and then the current value, apply only
                        // when the key is missing.
                        val plot = info.optString("plot", info.optString("description", updatedMovie.description ?: ""))
                        val director = info.optString("director", updatedMovie.director ?: "")
                        val cast = info.optString("cast", updatedMovie.cast ?: "")
                        val durationSecs = info.optInt("duration_secs", 0)
                        // duration_secs takes precedence and is rounded to minutes: 5430 seconds
                        // gives 90.5, which rounds to "91 min".
                        val duration = if (durationSecs > 0) "${Math.round(durationSecs / 60f)} min" else info.optString("duration", updatedMovie.duration ?: "")
                        val genre = info.optString("genre", updatedMovie.genre ?: updatedMovie.category)
                        // rating_5based wins over rating, so 3.5 gives "3.5/5" and a rating of 7
                        // gives "7/10". Unlike the other fields, this value replaces the rating
                        // without a blank check.
                        val rating = if (info.has("rating_5based")) "${info.optDouble("rating_5based", 0.0)}/5" else if (info.has("rating") && !info.isNull("rating")) "${info.optString("rating")}/10" else updatedMovie.rating
                        
                        // Backdrop path directo del JSON
                        val backdropPaths = if (info.has("backdrop_path")) {
                            val bp = info.optJSONArray("backdrop_path")
                            // Only the first backdrop of the array is used. A non-array or empty
                            // value leaves it null.
                            if (bp != null && bp.length() > 0) bp.optString(0) else null
                        } else null

                        updatedMovie = updatedMovie.copy(
                            description = if (plot.isNotBlank()) plot else updatedMovie.description,
                            director = director.takeIf { !it.contains("redecanais", ignoreCase = true) && it.isNotBlank() } ?: updatedMovie.director,
                            cast = cast.takeIf { !it.contains("redecanais", ignoreCase = true) && it.isNotBlank() } ?: updatedMovie.cast,
                            duration = duration.takeIf { !it.contains("redecanais", ignoreCase = true) && it.isNotBlank() } ?: updatedMovie.duration,
                            genre = if (genre.isNotBlank()) genre else updatedMovie.genre,
                            rating = rating,
                            backdropUrl = backdropPaths ?: updatedMovie.backdropUrl
                        )
                    }
                } catch (e: Exception) {
                    android.util.Log.e("DalroTixViewModel", "Error fetching Xtream VOD details: ${e.message}")
                }
            }
        }
    }

    // 2. Try TMDb first, then OMDb as fallback
    try {
        val tmdbIdFromTitle = com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(movie.id)
        // The Xtream IMDb id wins over the movie's own id, which is used only when it starts with
        // tt.
        val idToUse = xtreamImdbId ?: if (movie.id.startsWith("tt", ignoreCase = true)) movie.id else null
        
        // This uses the original movie id, not the locally matched one. An id lookup that returns
        // null falls through to the search by name, year, IMDb id and original name.
        val tmdbResult = (if (tmdbIdFromTitle != null) {
            com.dalrotix.app.data.api.TmdbApiClient.getMovieDetailsById(tmdbIdFromTitle)
        } else null) ?: com.dalrotix.app.data.api.TmdbApiClient.getMovieDetails(updatedMovie.name, updatedMovie.year, idToUse, xtreamOName)

        if (tmdbResult != null) {
            updatedMovie = updatedMovie.copy(
                posterUrl = tmdbResult.poster ?: updatedMovie.posterUrl,
                backdropUrl = tmdbResult.backdrop ?: updatedMovie.backdropUrl,
                year = tmdbResult.year ?: updatedMovie.year,
                director = tmdbResult.director ?: updatedMovie.director,
                cast = tmdbResult.cast ?: updatedMovie.cast,
                duration = tmdbResult.runtime ?: updatedMovie.duration,
                genre = tmdbResult.genre ?: updatedMovie.genre,
                rating = tmdbResult.rating ?: updatedMovie.rating,
                description = tmdbResult.plot ?: updatedMovie.description
            )
        } else {
            // OMDb is tried only when TMDb returns null. It sets no backdrop, and its IMDb rating
            // gets a "/10" suffix.
            val finalRes = com.dalrotix.app.data.api.OmdbApiClient.getMovieDetails(updatedMovie.name, updatedMovie.year, xtreamImdbId, xtreamOName, false)
            if (finalRes != null) {
                updatedMovie = updatedMovie.copy(
                    posterUrl = finalRes.poster ?: updatedMovie.posterUrl,
                    year = finalRes.year ?: updatedMovie.year,
                    director = finalRes.director ?: updatedMovie.director,
                    cast = finalRes.cast ?: updatedMovie.cast,
                    duration = finalRes.runtime ?: updatedMovie.duration,
                    genre = finalRes.genre ?: updatedMovie.genre,
                    rating = finalRes.imdbRating?.let { "$it/10" } ?: updatedMovie.rating,
                    description = finalRes.plot ?: updatedMovie.description
                )
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("DalroTixViewModel", "Error fetching movie TMDb/OMDb details: ${e.message}")
    }

    // The movie is saved only when it changed, no longer has a tmdb_ id, and comes from an
    // existing playlist that is not ADDON_JSON. For example, a TMDb movie with no local match
    // keeps its tmdb_ id and is shown but not stored.
    if (updatedMovie != movie && !updatedMovie.id.startsWith("tmdb_") && hasRealPlaylist && playlist?.type != com.dalrotix.app.data.model.PlaylistType.ADDON_JSON) {
        db.movieDao().insertMovies(listOf(updatedMovie))
        withContext(Dispatchers.Main) {
            // The saved movie is handed to replaceUpdatedMovie on the main thread, after the
            // database write.
            replaceUpdatedMovie(kotlin.jvm.internal.Ref.ObjectRef<MovieItem>().also { it.element = updatedMovie })
        }
    }
    withContext(Dispatchers.Main) {
        // Every path that reaches the end calls this, whether or not the movie was saved.
        onLoaded(updatedMovie)
    }
}
