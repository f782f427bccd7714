/*
 * Caches the home screen's five content rows for each playlist in two stores: a Room table reached
 * through the match-cache DAO, and a JSON file in the app's files directory. save writes both
 * stores with one shared timestamp. It replaces the playlist's database rows first and then
 * overwrites the file. load reads the database rows first and sorts them back into rows by their
 * category tag. It falls back to the file when there is no database, the read throws, or no
 * banner, trending or popular-movie row comes back. Database rows hold a flat subset of each item,
 * while the file keeps nested series seasons and the items embedded in banners. Both methods log
 * exceptions instead of throwing them.
 */
package com.dalrotix.app.data.local

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.TmdbMatchCache
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object HomeCacheManager {
    private const val TAG = "HomeCacheManager"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The 1000L literal makes the product a Long. Nothing in
     * this object compares a timestamp against this value; load returns the stored timestamp
     * unchanged.
     */
    const val CACHE_EXPIRY_MS = 24 * 60 * 60 * 1000L // 24 hours

    /**
     * Any character outside letters, digits, underscore and hyphen becomes an underscore, so a
     * playlist id cannot add path separators to the file name. For example, "abc/12:3" maps to
     * dalrotix_home_cache_abc_12_3.json.
     */
    private fun getCacheFile(context: Context, playlistId: String): File {
        val safeId = playlistId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        return File(context.filesDir, "dalrotix_home_cache_${safeId}.json")
    }

    /**
     * Returns the cached rows for one playlist, or null when nothing usable is found. A blank id
     * returns null before any storage is touched, which matches save writing nothing for a blank
     * id.
     */
    suspend fun load(context: Context, db: AppDatabase?, playlistId: String): HomeCacheData? {
        if (playlistId.isBlank()) return null
        
        // 1. Try loading from Room DB first
        if (db != null) {
            try {
                // Rows are added to their lists in the order the DAO returns them, so the item
                // order within each row depends on that query.
                val entries = db.tmdbMatchCacheDao().getCacheForPlaylist(playlistId)
                if (entries.isNotEmpty()) {
                    val featured = mutableListOf<HeroBannerItem>()
                    val trending = mutableListOf<MovieItem>()
                    val popMovies = mutableListOf<MovieItem>()
                    val popSeries = mutableListOf<SeriesItem>()
                    val newRels = mutableListOf<MovieItem>()
                    
                    // Starts at 0 and keeps the largest updatedAt seen. save stamps every row with
                    // the same value, so this normally equals the time of the last database save.
                    // For example, rows stamped 100 and 250 give 250.
                    var latestTimestamp = 0L
                    
                    for (e in entries) {
                        if (e.updatedAt > latestTimestamp) {
                            latestTimestamp = e.updatedAt
                        }
                        // The tags must match the strings save writes; a row with any other tag is
                        // skipped without notice. Items rebuilt here get an empty playlistId, and
                        // they lack the duration, director, cast and seasons that only the file
                        // keeps.
                        when (e.categoryType) {
                            "HERO_BANNER" -> {
                                // The banner image uses the backdrop, then the poster, then an
                                // empty string. The category falls back to "Filmes" when genre is
                                // null. An embedded movie or series item is rebuilt only when
                                // contentType matches, so a LIVE banner comes back with neither.
                                featured.add(
                                    HeroBannerItem(
                                        id = e.localId,
                                        title = e.title,
                                        imageUrl = e.backdropUrl ?: e.posterUrl ?: "",
                                        category = e.genre ?: "Filmes",
                                        type = e.contentType,
                                        streamUrl = e.streamUrl,
                                        badgeInfo = e.badgeInfo,
                                        overview = e.overview,
                                        year = e.year,
                                        movieItem = if (e.contentType == ContentType.MOVIE) MovieItem(id=e.localId, playlistId="", name=e.title, streamUrl=e.streamUrl, posterUrl=e.posterUrl, year=e.year, rating=e.rating, description=e.overview, backdropUrl=e.backdropUrl) else null,
                                        seriesItem = if (e.contentType == ContentType.SERIES) SeriesItem(id=e.localId, playlistId="", name=e.title, posterUrl=e.posterUrl, year=e.year, rating=e.rating, description=e.overview, backdropUrl=e.backdropUrl) else null
                                    )
                                )
                            }
                            "TRENDING" -> {
                                trending.add(
                                    MovieItem(
                                        id=e.localId,
                                        playlistId="",
                                        name=e.title,
                                        streamUrl=e.streamUrl,
                                        posterUrl=e.posterUrl,
                                        year=e.year,
                                        rating=e.rating,
                                        description=e.overview,
                                        backdropUrl=e.backdropUrl
                                    )
                                )
                            }
                            "POPULAR_MOVIES" -> {
                                popMovies.add(
                                    MovieItem(
                                        id=e.localId,
                                        playlistId="",
                                        name=e.title,
                                        streamUrl=e.streamUrl,
                                        posterUrl=e.posterUrl,
                                        year=e.year,
                                        rating=e.rating,
                                        description=e.overview,
                                        backdropUrl=e.backdropUrl
                                    )
                                )
                            }
                            "POPULAR_SERIES" -> {
                                popSeries.add(
                                    SeriesItem(
                                        id=e.localId,
                                        playlistId="",
                                        name=e.title,
                                        posterUrl=e.posterUrl,
                                        year=e.year,
                                        rating=e.rating,
                                        description=e.overview,
                                        backdropUrl=e.backdropUrl
                                    )
                                )
                            }
                            "NOW_PLAYING" -> {
                                newRels.add(
                                    MovieItem(
                                        id=e.localId,
                                        playlistId="",
                                        name=e.title,
                                        streamUrl=e.streamUrl,
                                        posterUrl=e.posterUrl,
                                        year=e.year,
                                        rating=e.rating,
                                        description=e.overview,
                                        backdropUrl=e.backdropUrl
                                    )
                                )
                            }
                        }
                    }
                    
                    // The database result is used only if banners, trending or popular movies are
                    // non-empty. A playlist whose rows are all POPULAR_SERIES or NOW_PLAYING falls
                    // through to the file read below.
                    if (featured.isNotEmpty() || trending.isNotEmpty() || popMovies.isNotEmpty()) {
                        return HomeCacheData(
                            featured, trending, popMovies, popSeries, newRels, latestTimestamp
                        )
                    }
                }
            } catch (e: Exception) {
                // The exception is logged as a warning, and control continues to the file instead
                // of returning.
                Log.w(TAG, "Failed to load cache from Room DB: ${e.message}")
            }
        }
        
        // 2. Fallback to local JSON file
        return try {
            val file = getCacheFile(context, playlistId)
            // This return exits load itself, so a missing or zero-length file yields null.
            if (!file.exists() || file.length() == 0L) return null
            val content = file.readText()
            val json = JSONObject(content)
            // A file without a timestamp key reports 0.
            val timestamp = json.optLong("timestamp", 0L)
            
            val featuredBanners = mutableListOf<HeroBannerItem>()
            // A missing array is treated as empty, and elements that are not JSON objects are
            // skipped through continue. The same pattern repeats for each of the five arrays.
            val featArray = json.optJSONArray("featuredBanners") ?: JSONArray()
            for (i in 0 until featArray.length()) {
                val `o` = featArray.optJSONObject(i) ?: continue
                featuredBanners.add(jsonToBanner(`o`))
            }
            
            val trendingMovies = mutableListOf<MovieItem>()
            val tMoviesArray = json.optJSONArray("trendingMovies") ?: JSONArray()
            for (i in 0 until tMoviesArray.length()) {
                val `o` = tMoviesArray.optJSONObject(i) ?: continue
                trendingMovies.add(jsonToMovie(`o`))
            }

            val popularMovies = mutableListOf<MovieItem>()
            val popMoviesArray = json.optJSONArray("popularMovies") ?: JSONArray()
            for (i in 0 until popMoviesArray.length()) {
                val `o` = popMoviesArray.optJSONObject(i) ?: continue
                popularMovies.add(jsonToMovie(`o`))
            }

            val popularSeries = mutableListOf<SeriesItem>()
            val popSeriesArray = json.optJSONArray("popularSeries") ?: JSONArray()
            for (i in 0 until popSeriesArray.length()) {
                val `o` = popSeriesArray.optJSONObject(i) ?: continue
                popularSeries.add(jsonToSeries(`o`))
            }
            
            val newReleases = mutableListOf<MovieItem>()
            val newReleasesArray = json.optJSONArray("newReleases") ?: JSONArray()
            for (i in 0 until newReleasesArray.length()) {
                val `o` = newReleasesArray.optJSONObject(i) ?: continue
                newReleases.add(jsonToMovie(`o`))
            }
            
            // Unlike the database path, this returns data even when all five lists are empty.
            HomeCacheData(
                featuredBanners = featuredBanners,
                trendingMovies = trendingMovies,
                popularMovies = popularMovies,
                popularSeries = popularSeries,
                newReleases = newReleases,
                timestamp = timestamp
            )
        } catch (e: Exception) {
            // Malformed JSON, read errors and errors thrown by the converters all end here, so the
            // whole file is discarded rather than partly loaded.
            Log.w(TAG, "Failed to load home cache from file for playlist $playlistId: ${e.message}")
            null
        }
    }
    
    /**
     * Writes the five rows to the database (when given) and then to the file. A failure in one
     * store does not stop the other. The method returns normally either way, so callers cannot
     * tell whether anything was stored.
     */
    suspend fun save(
        context: Context,
        db: AppDatabase?,
        playlistId: String,
        featuredBanners: List<HeroBannerItem>,
        trendingMovies: List<MovieItem>,
        popularMovies: List<MovieItem>,
        popularSeries: List<SeriesItem>,
        newReleases: List<MovieItem>
    ) {
        if (playlistId.isBlank()) return
        // One timestamp is shared by every database row and the file's timestamp key, so both
        // stores report the same save time.
        val ts = System.currentTimeMillis()
        
        // 1. Save to Room DB
        if (db != null) {
            try {
                val entities = mutableListOf<TmdbMatchCache>()
                
                // Hero banners
                for (banner in featuredBanners) {
                    // The poster prefers the embedded movie's poster, then the series poster, then
                    // imageUrl. backdropUrl always takes imageUrl, so load's backdrop-first choice
                    // restores the same banner image.
                    entities.add(TmdbMatchCache(
                        playlistId = playlistId,
                        localId = banner.id,
                        categoryType = "HERO_BANNER",
                        contentType = banner.type,
                        title = banner.title,
                        posterUrl = banner.movieItem?.posterUrl ?: banner.seriesItem?.posterUrl ?: banner.imageUrl,
                        backdropUrl = banner.imageUrl,
                        rating = banner.movieItem?.rating ?: banner.seriesItem?.rating,
                        overview = banner.overview,
                        year = banner.year,
                        genre = banner.category,
                        streamUrl = banner.streamUrl,
                        badgeInfo = banner.badgeInfo,
                        updatedAt = ts
                    ))
                }
                
                // Trending movies
                for (movie in trendingMovies) {
                    // genre stores genre, or category when genre is null. Only banners read this
                    // column back, as their category; rebuilt movies do not get it.
                    entities.add(TmdbMatchCache(
                        playlistId = playlistId,
                        localId = movie.id,
                        categoryType = "TRENDING",
                        contentType = ContentType.MOVIE,
                        title = movie.name,
                        posterUrl = movie.posterUrl,
                        backdropUrl = movie.backdropUrl,
                        rating = movie.rating,
                        overview = movie.description,
                        year = movie.year,
                        genre = movie.genre ?: movie.category,
                        streamUrl = movie.streamUrl,
                        updatedAt = ts
                    ))
                }

                // Popular movies
                for (movie in popularMovies) {
                    entities.add(TmdbMatchCache(
                        playlistId = playlistId,
                        localId = movie.id,
                        categoryType = "POPULAR_MOVIES",
                        contentType = ContentType.MOVIE,
                        title = movie.name,
                        posterUrl = movie.posterUrl,
                        backdropUrl = movie.backdropUrl,
                        rating = movie.rating,
                        overview = movie.description,
                        year = movie.year,
                        genre = movie.genre ?: movie.category,
                        streamUrl = movie.streamUrl,
                        updatedAt = ts
                    ))
                }

                // Popular series
                for (series in popularSeries) {
                    // Series rows carry no stream URL and no seasons, so a series loaded from the
                    // database has an empty season list wherever SeriesItem supplies one.
                    entities.add(TmdbMatchCache(
                        playlistId = playlistId,
                        localId = series.id,
                        categoryType = "POPULAR_SERIES",
                        contentType = ContentType.SERIES,
                        title = series.name,
                        posterUrl = series.posterUrl,
                        backdropUrl = series.backdropUrl,
                        rating = series.rating,
                        overview = series.description,
                        year = series.year,
                        genre = series.genre ?: series.category,
                        updatedAt = ts
                    ))
                }
                
                // New releases
                for (movie in newReleases) {
                    entities.add(TmdbMatchCache(
                        playlistId = playlistId,
                        localId = movie.id,
                        categoryType = "NOW_PLAYING",
                        contentType = ContentType.MOVIE,
                        title = movie.name,
                        posterUrl = movie.posterUrl,
                        backdropUrl = movie.backdropUrl,
                        rating = movie.rating,
                        overview = movie.description,
                        year = movie.year,
                        genre = movie.genre ?: movie.category,
                        streamUrl = movie.streamUrl,
                        updatedAt = ts
                    ))
                }
                
                // The playlist's old rows are deleted before the new set is inserted, so items
                // missing from this save do not remain from an earlier one. An exception from
                // either call is caught below, and the file write still runs.
                db.tmdbMatchCacheDao().deleteCacheForPlaylist(playlistId)
                db.tmdbMatchCacheDao().insertCache(entities)
            } catch (e: Exception) {
                // The failure is logged with its stack trace, and the JSON write below still runs.
                Log.e(TAG, "Failed to save cache to Room DB: ${e.message}", e)
            }
        }
        
        // 2. Save to local JSON file
        try {
            // The file keeps full item detail (playlistId, category, duration, cast, seasons),
            // which the database rows do not.
            val json = JSONObject()
            json.put("timestamp", ts)
            
            val bannersArray = JSONArray()
            for (b in featuredBanners) {
                bannersArray.put(bannerToJson(b))
            }
            json.put("featuredBanners", bannersArray)
            
            val tMoviesArray = JSONArray()
            for (m in trendingMovies) {
                tMoviesArray.put(movieToJson(m))
            }
            json.put("trendingMovies", tMoviesArray)
            
            val pMoviesArray = JSONArray()
            for (m in popularMovies) {
                pMoviesArray.put(movieToJson(m))
            }
            json.put("popularMovies", pMoviesArray)
            
            val pSeriesArray = JSONArray()
            for (s in popularSeries) {
                pSeriesArray.put(seriesToJson(s))
            }
            json.put("popularSeries", pSeriesArray)
            
            val newReleasesArray = JSONArray()
            for (m in newReleases) {
                newReleasesArray.put(movieToJson(m))
            }
            json.put("newReleases", newReleasesArray)
            
            val file = getCacheFile(context, playlistId)
            // writeText replaces the whole file content with this save's JSON.
            file.writeText(json.toString())
        } catch (e: Exception) {
            // The failure is logged, and save returns without rethrowing.
            Log.e(TAG, "Failed to save cache to file for playlist $playlistId: ${e.message}")
        }
    }
    
    /**
     * Nullable fields are written as "" so every key is present. jsonToMovie turns blank strings
     * back into null, which means a whitespace-only value such as a rating of " " also comes back
     * as null. streamUrl and category are written as they are.
     */
    private fun movieToJson(m: MovieItem): JSONObject {
        return JSONObject().apply {
            put("id", m.id)
            put("playlistId", m.playlistId)
            put("name", m.name)
            put("streamUrl", m.streamUrl)
            put("posterUrl", m.posterUrl ?: "")
            put("category", m.category)
            put("year", m.year ?: "")
            put("genre", m.genre ?: "")
            put("rating", m.rating ?: "")
            put("description", m.description ?: "")
            put("backdropUrl", m.backdropUrl ?: "")
            put("duration", m.duration ?: "")
            put("director", m.director ?: "")
            put("cast", m.cast ?: "")
        }
    }
    
    /**
     * The reverse of movieToJson. Missing string keys give "", a missing category defaults to
     * "Filmes", and blank optional fields become null.
     */
    private fun jsonToMovie(o: JSONObject): MovieItem {
        return MovieItem(
            id = o.optString("id", ""),
            playlistId = o.optString("playlistId", ""),
            name = o.optString("name", ""),
            streamUrl = o.optString("streamUrl", ""),
            posterUrl = o.optString("posterUrl", "").takeIf { it.isNotBlank() },
            category = o.optString("category", "Filmes"),
            year = o.optString("year", "").takeIf { it.isNotBlank() },
            genre = o.optString("genre", "").takeIf { it.isNotBlank() },
            rating = o.optString("rating", "").takeIf { it.isNotBlank() },
            description = o.optString("description", "").takeIf { it.isNotBlank() },
            backdropUrl = o.optString("backdropUrl", "").takeIf { it.isNotBlank() },
            duration = o.optString("duration", "").takeIf { it.isNotBlank() },
            director = o.optString("director", "").takeIf { it.isNotBlank() },
            cast = o.optString("cast", "").takeIf { it.isNotBlank() }
        )
    }

    /**
     * Seasons are nested with their episodes inside each season object. Null episode fields are
     * written as "" so jsonToSeries can turn them back into null.
     */
    private fun seriesToJson(series: SeriesItem): JSONObject {
        return JSONObject().apply {
            put("id", series.id)
            put("playlistId", series.playlistId)
            put("name", series.name)
            put("posterUrl", series.posterUrl ?: "")
            put("category", series.category)
            put("year", series.year ?: "")
            put("genre", series.genre ?: "")
            put("rating", series.rating ?: "")
            put("description", series.description ?: "")
            put("backdropUrl", series.backdropUrl ?: "")
            put("cast", series.cast ?: "")
            put("rated", series.rated ?: "")
            
            val seasonsArray = JSONArray()
            for (s in series.seasons) {
                val sOb = JSONObject()
                sOb.put("seasonNum", s.seasonNum)
                sOb.put("name", s.name)
                
                val epArray = JSONArray()
                for (ep in s.episodes) {
                    val eOb = JSONObject()
                    eOb.put("id", ep.id)
                    eOb.put("seriesId", ep.seriesId)
                    eOb.put("title", ep.title)
                    eOb.put("seasonNum", ep.seasonNum)
                    eOb.put("episodeNum", ep.episodeNum)
                    eOb.put("streamUrl", ep.streamUrl)
                    eOb.put("duration", ep.duration ?: "")
                    eOb.put("overview", ep.overview ?: "")
                    eOb.put("thumbnail", ep.thumbnail ?: "")
                    epArray.put(eOb)
                }
                sOb.put("episodes", epArray)
                seasonsArray.put(sOb)
            }
            put("seasons", seasonsArray)
        }
    }

    /**
     * Non-object season or episode entries are skipped. A missing seasonNum or episodeNum defaults
     * to 1, a missing season name to "Temporada 1", and a missing series category to "Séries".
     */
    private fun jsonToSeries(o: JSONObject): SeriesItem {
        val seasons = mutableListOf<SeasonItem>()
        val sArray = o.optJSONArray("seasons") ?: JSONArray()
        for (i in 0 until sArray.length()) {
            val sOb = sArray.optJSONObject(i) ?: continue
            val eps = mutableListOf<EpisodeItem>()
            val eArray = sOb.optJSONArray("episodes") ?: JSONArray()
            for (j in 0 until eArray.length()) {
                val eOb = eArray.optJSONObject(j) ?: continue
                eps.add(EpisodeItem(
                    id = eOb.optString("id", ""),
                    seriesId = eOb.optString("seriesId", ""),
                    title = eOb.optString("title", ""),
                    seasonNum = eOb.optInt("seasonNum", 1),
                    episodeNum = eOb.optInt("episodeNum", 1),
                    streamUrl = eOb.optString("streamUrl", ""),
                    duration = eOb.optString("duration", "").takeIf { it.isNotBlank() },
                    overview = eOb.optString("overview", "").takeIf { it.isNotBlank() },
                    thumbnail = eOb.optString("thumbnail", "").takeIf { it.isNotBlank() }
                ))
            }
            seasons.add(SeasonItem(
                seasonNum = sOb.optInt("seasonNum", 1),
                name = sOb.optString("name", "Temporada 1"),
                episodes = eps
            ))
        }
        
        return SeriesItem(
            id = o.optString("id", ""),
            playlistId = o.optString("playlistId", ""),
            name = o.optString("name", ""),
            posterUrl = o.optString("posterUrl", "").takeIf { it.isNotBlank() },
            category = o.optString("category", "Séries"),
            year = o.optString("year", "").takeIf { it.isNotBlank() },
            genre = o.optString("genre", "").takeIf { it.isNotBlank() },
            rating = o.optString("rating", "").takeIf { it.isNotBlank() },
            description = o.optString("description", "").takeIf { it.isNotBlank() },
            seasons = seasons,
            backdropUrl = o.optString("backdropUrl", "").takeIf { it.isNotBlank() },
            cast = o.optString("cast", "").takeIf { it.isNotBlank() },
            rated = o.optString("rated", "").takeIf { it.isNotBlank() }
        )
    }
    
    /**
     * The content type is stored by its enum name. The movieItem and seriesItem keys are written
     * only when those items are non-null, which is what jsonToBanner tests with has().
     */
    private fun bannerToJson(b: HeroBannerItem): JSONObject {
        return JSONObject().apply {
            put("id", b.id)
            put("title", b.title)
            put("imageUrl", b.imageUrl)
            put("category", b.category)
            put("type", b.type.name)
            put("streamUrl", b.streamUrl)
            put("badgeInfo", b.badgeInfo ?: "")
            put("overview", b.overview ?: "")
            put("year", b.year ?: "")
            if (b.movieItem != null) {
                put("movieItem", movieToJson(b.movieItem))
            }
            if (b.seriesItem != null) {
                put("seriesItem", seriesToJson(b.seriesItem))
            }
        }
    }
    
    private fun jsonToBanner(o: JSONObject): HeroBannerItem {
        // Only the exact names SERIES and LIVE are recognised; any other string, or a missing key,
        // becomes MOVIE. For example, "SERIES" maps to SERIES, but "series" maps to MOVIE.
        val typeStr = o.optString("type", ContentType.MOVIE.name)
        val type = when {
            typeStr == ContentType.SERIES.name -> ContentType.SERIES
            typeStr == ContentType.LIVE.name -> ContentType.LIVE
            else -> ContentType.MOVIE
        }
        
        // getJSONObject throws if the key holds something other than an object. That exception
        // reaches load's file catch, so one malformed banner makes load return null for the whole
        // file.
        val movieObj = if (o.has("movieItem")) jsonToMovie(o.getJSONObject("movieItem")) else null
        val seriesObj = if (o.has("seriesItem")) jsonToSeries(o.getJSONObject("seriesItem")) else null
        
        return HeroBannerItem(
            id = o.optString("id", ""),
            title = o.optString("title", ""),
            imageUrl = o.optString("imageUrl", ""),
            category = o.optString("category", "Filmes"),
            type = type,
            streamUrl = o.optString("streamUrl", ""),
            badgeInfo = o.optString("badgeInfo", "").takeIf { it.isNotBlank() },
            overview = o.optString("overview", "").takeIf { it.isNotBlank() },
            year = o.optString("year", "").takeIf { it.isNotBlank() },
            movieItem = movieObj,
            seriesItem = seriesObj
        )
    }
}
