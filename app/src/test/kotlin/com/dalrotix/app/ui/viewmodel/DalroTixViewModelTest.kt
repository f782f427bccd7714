package com.dalrotix.app.ui.viewmodel

import android.content.Context
import android.os.Looper
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.dalrotix.app.DalroTixApp
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.TmdbRepository
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main view model's jobs as the screens call them, against the stand-in servers and Room. */
@RunWith(RobolectricTestRunner::class)
class DalroTixViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = ViewModelStore()

    /** TMDB answers stay cached for the process's life; each test (and the next class) starts without them. */
    private fun forgetTmdbPages() {
        listOf("movieGenrePagesCache", "seriesGenrePagesCache").forEach {
            (TmdbRepository::class.java.getDeclaredField(it).apply { isAccessible = true }.get(TmdbRepository) as MutableMap<*, *>).clear()
        }
        with(TmdbApiClient) {
            listOf(cache, listCache, externalIdsCache, splashAssetsCache).forEach { it.clear() }
            cachedMovieGenres = null
            cachedTvGenres = null
        }
    }

    @Before
    fun freshDatabaseAndCatalogue() {
        forgetTmdbPages()
        // The database is a process-wide singleton: each test starts on an empty one.
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
        app.deleteDatabase("dalrotix_database")
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}], "tv": [{"id": 18, "name": "Drama"}]}, "titles": [
               {"tmdb": 603, "imdb": "tt0133093", "title": "Matrix", "date": "1999-03-31", "rating": 8.2, "runtime": 136,
                "director": "Lana Wachowski", "cast": ["Keanu Reeves"], "genres": [28], "popularity": 90, "poster": "/m.jpg", "backdrop": "/mb.jpg"},
               {"tmdb": 604, "title": "Matrix Reloaded", "date": "2003-05-15", "genres": [28], "popularity": 80, "poster": "/r.jpg"},
               {"tmdb": 7001, "imdb": "tt5753856", "type": "series", "title": "Dark", "date": "2017-12-01", "genres": [18], "popularity": 70,
                "poster": "/d.jpg", "seasons": [{"number": 1, "episodes": [{"number": 1, "name": "Segredos", "overview": "Um menino some."},
                {"number": 2, "name": "Mentiras"}]}, {"number": 2, "episodes": [{"number": 1, "name": "Começos e fins"}]}]},
               {"tmdb": 7002, "type": "series", "title": "Matrix: A Série", "date": "2021-01-01", "genres": [18], "popularity": 60},
               {"id": "tv_globo", "type": "tv", "title": "Globo"}, {"id": "tv_sbt", "type": "tv", "title": "SBT"}]}"""
        )
        val catalogWorker = StreamingCatalogRepository.MANIFEST_URL.removeSuffix("/manifest.json")
        Stubs.write(
            "addons.json",
            """[{"url": "$catalogWorker", "manifest": {"catalogs": [{"type": "movie", "id": "cine_netflix", "name": "Netflix"},
                  {"type": "series", "id": "tv_netflix", "name": "Netflix"}, {"type": "movie", "id": "cine_prime", "name": "Prime"}]}},
                {"url": "https://tvaddon.example", "titles": ["tv_globo", "tv_sbt"],
                 "manifest": {"id": "tv.aberta", "name": "TV Aberta", "types": ["tv"], "catalogs": [{"type": "tv", "id": "aberta", "name": "Abertos"}]}}]"""
        )
    }

    @After
    fun clearViewModels() {
        store.clear()
        // A request already under way when its scope is cancelled still finishes and caches its page.
        Thread.sleep(300)
        // Compose's state applier waits on a main-looper message, which Robolectric drops at the test's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        forgetTmdbPages()
    }

    /** Waits for the start-up loads (lists, genres, stored favourites and history) to settle. */
    private fun started(vm: DalroTixViewModel) = vm.also {
        waitUntil("the start") { !it.isLoadingFeaturedBanners && it.tmdbSeriesGenres.isNotEmpty() }
    }

    /** The view model as the screens get it: viewModel() with the default factory. */
    private fun viewModel(): DalroTixViewModel =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[DalroTixViewModel::class.java]

    /** Runs the main looper, its clock included (debounces, staggered loads), until [done] holds. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun m3u(vararg channels: String) = buildString {
        appendLine("#EXTM3U")
        channels.forEachIndexed { i, name ->
            appendLine("#EXTINF:-1 group-title=\"Canais Abertos\",$name")
            appendLine("http://iptv.example/live/$i.ts")
        }
        appendLine("#EXTINF:-1 group-title=\"Filmes | Ação\",Matrix (1999) Dublado")
        appendLine("http://iptv.example/movie/10.mp4")
        appendLine("#EXTINF:-1 group-title=\"Séries | Drama\",Dark S01E01")
        appendLine("http://iptv.example/series/20.mkv")
        appendLine("#EXTINF:-1 group-title=\"Séries | Drama\",Dark S01E02")
        appendLine("http://iptv.example/series/21.mkv")
    }

    private fun userPlaylists(vm: DalroTixViewModel) = vm.playlists.filterNot { it.id.startsWith("global_") }

    @Test
    fun m3uPlaylistByUrlIsAddedRenamedUpdatedAndDeletedWhileGlobalOnesAreRefused() {
        Stubs.write("files/lists.example/sala.m3u", m3u("Globo HD"))
        val vm = viewModel()
        var added = false
        vm.addM3UPlaylist("Sala", "http://lists.example/sala.m3u") { added = true }
        waitUntil("the playlist's content") { added && vm.channels.isNotEmpty() && !vm.isLoading }

        val playlist = userPlaylists(vm).single()
        assertEquals("Sala" to PlaylistType.M3U, playlist.name to playlist.type)
        assertEquals(Triple(1, 1, 1), Triple(playlist.liveCount, playlist.movieCount, playlist.seriesCount))
        assertEquals(playlist.id, vm.activePlaylistId)
        assertEquals(listOf("Globo"), vm.channels.map { it.name })
        assertEquals(listOf("Matrix (1999)"), vm.movies.map { it.name })
        assertEquals(listOf(1, 2), vm.seriesList.single { it.name == "Dark" }.seasons.single().episodes.map { it.episodeNum })

        vm.renamePlaylist(playlist.id, "Quarto")
        waitUntil("the new name") { userPlaylists(vm).singleOrNull()?.name == "Quarto" }

        Stubs.write("files/lists.example/sala.m3u", m3u("Globo HD", "SBT HD"))
        var updated = false
        vm.updatePlaylist(playlist.id) { updated = true }
        waitUntil("the updated list") { updated && vm.channels.size == 2 }
        assertEquals(2, userPlaylists(vm).single().liveCount)

        // The admin's lists are neither renamed nor deleted.
        val global = Playlist("global_m3u_admin", "Lista Global", PlaylistType.M3U, "http://lists.example/global.m3u")
        runBlocking { vm.db.playlistDao().insertPlaylist(global); vm.refreshPlaylists() }
        vm.renamePlaylist(global.id, "Minha")
        vm.deletePlaylist(global.id)

        // Deleting the active list selects the next one.
        vm.deletePlaylist(playlist.id)
        waitUntil("the deletion") { userPlaylists(vm).isEmpty() && vm.activePlaylistId == global.id && vm.movies.isEmpty() }
        assertEquals(global, runBlocking { vm.db.playlistDao().getPlaylistById(global.id) })
        assertTrue(runBlocking { vm.db.movieDao().getMoviesForPlaylist(playlist.id) }.isEmpty())
    }

    @Test
    fun xtreamAndAddonSourcesAreAddedAndTheActiveOneIsSelected() {
        Stubs.write(
            "xtream.json",
            """[{"url": "http://painel.example:8080", "username": "ana", "password": "s3nha",
                 "categories": {"live": [{"category_id": "1", "category_name": "Notícias"}], "vod": [{"category_id": "2", "category_name": "Ação"}]},
                 "live": [{"stream_id": 5, "name": "Jornal 24h", "category_id": "1"}],
                 "vod": [{"stream_id": 9, "name": "Matrix", "category_id": "2", "container_extension": "mkv"}]}]"""
        )
        val vm = viewModel()
        vm.addXtreamPlaylist("Painel", "http://painel.example:8080", "ana", "errada") {}
        waitUntil("the refusal") { vm.errorMessage != null && !vm.isLoading }
        assertTrue(vm.errorMessage!!.startsWith("Conta recusada"))
        assertTrue(userPlaylists(vm).isEmpty())

        var added = false
        vm.addXtreamPlaylist("Painel", "http://painel.example:8080", "ana", "s3nha") { added = true }
        waitUntil("the panel's content") { added && vm.channels.isNotEmpty() && !vm.isLoading }
        val xtream = userPlaylists(vm).single()
        assertEquals(PlaylistType.XTREAM, xtream.type)
        assertEquals(listOf("Jornal 24h"), vm.channels.map { it.name })
        assertEquals("http://painel.example:8080/movie/ana/s3nha/9.mkv", vm.movies.single().streamUrl)

        added = false
        vm.addAddonJsonPlaylist("", "stremio://tvaddon.example/manifest.json") { added = true }
        waitUntil("the add-on's channels") { added && vm.activePlaylistId != xtream.id && vm.channels.size == 2 && !vm.isLoading }
        val addon = userPlaylists(vm).single { it.type == PlaylistType.ADDON_JSON }
        assertEquals("Stremio Add-on" to "https://tvaddon.example/manifest.json", addon.name to addon.url)
        assertEquals(setOf("Globo", "SBT"), vm.channels.map { it.name }.toSet())

        vm.selectPlaylist(xtream.id)
        waitUntil("the panel again") { vm.channels.map { it.name } == listOf("Jornal 24h") && !vm.isLoading }
        assertEquals(xtream.id, vm.activePlaylistId)
    }

    @Test
    fun favouritesToggleAndShowInTheFavouritesList() {
        val vm = started(viewModel())
        val movie = MovieItem(id = "tmdb_m_603", name = "Matrix", streamUrl = "http://iptv.example/movie/10.mp4", posterUrl = "http://img/m.jpg")
        val channel = LiveChannel("pl_live_5", "pl", "Jornal 24h", "http://iptv.example/live/5.ts", category = "Notícias")
        vm.toggleFavoriteMovie(movie)
        vm.toggleFavoriteChannel(channel)
        waitUntil("two favourites") { vm.favorites.size == 2 }
        val saved = vm.favorites.single { it.type == ContentType.MOVIE }
        assertEquals(Triple("Matrix", movie.streamUrl, movie.posterUrl), Triple(saved.title, saved.streamUrl, saved.posterUrl))
        assertEquals(setOf(movie.id, channel.id), vm.favoriteIdsSet.value)
        var isFavourite: Boolean? = null
        vm.isFavorite(movie.id) { isFavourite = it }
        waitUntil("the lookup") { isFavourite != null }
        assertTrue(isFavourite!!)

        vm.toggleFavoriteMovie(movie)
        waitUntil("the movie's removal") { vm.favorites.size == 1 }
        vm.removeFavorite(vm.favorites.single())
        waitUntil("an empty list") { vm.favorites.isEmpty() && vm.favoriteIdsSet.value.isEmpty() }
    }

    @Test
    fun playbackProgressFeedsContinueWatchingUntilWatchedAndHistoryClears() {
        val vm = started(viewModel())
        val url = "http://iptv.example/movie/10.mp4"
        vm.recordPlaybackProgress(url, "Matrix", ContentType.MOVIE, 600_000, 8_160_000, "http://img/m.jpg", "Ação", "tmdb_m_603")
        waitUntil("continue watching") { vm.continueWatching.isNotEmpty() && vm.history.isNotEmpty() }
        val resumed = vm.continueWatching.single()
        assertEquals(Triple("Matrix", 600_000L, false), Triple(resumed.title, resumed.lastPositionMs, resumed.isWatched))
        assertEquals(vm.history.toList(), vm.continueWatching.toList())

        vm.updatePlaybackProgress(url, 1_200_000, 8_160_000)
        waitUntil("the new position") { vm.continueWatching.single().lastPositionMs == 1_200_000L }

        // Three minutes or less from the end counts as watched.
        vm.recordPlaybackProgress(url, "Matrix", ContentType.MOVIE, 7_990_000, 8_160_000, null, null, "tmdb_m_603")
        waitUntil("the watched mark") { vm.history.singleOrNull()?.isWatched == true }
        assertEquals(8_160_000L, vm.history.single().lastPositionMs)
        val broadcast = shadowOf(app).broadcastIntents.last { it.action == DalroTixApp.ACTION_HISTORY_CHANGED }
        assertEquals(url, broadcast.getStringExtra(DalroTixApp.EXTRA_STREAM_URL))

        vm.addPlaybackToHistory("http://iptv.example/series/20.mkv", "Dark - Segredos", ContentType.SERIES)
        waitUntil("two entries") { vm.history.size == 2 }
        vm.clearHistory()
        waitUntil("an empty history") { vm.history.isEmpty() && vm.continueWatching.isEmpty() }
    }

    @Test
    fun progressRulesSkipLiveShortAndMaskedStreams() {
        val vm = started(viewModel())
        vm.recordPlaybackProgress("http://iptv.example/live/1.ts", "Globo", ContentType.LIVE, 600_000, 0, null, null, null)
        vm.recordPlaybackProgress("http://iptv.example/movie/***.mp4", "Oculto", ContentType.MOVIE, 600_000, 8_000_000, null, null, null)
        vm.recordPlaybackProgress("http://iptv.example/movie/11.mp4", "Curto", ContentType.MOVIE, 4_000, 8_000_000, null, null, null)
        vm.addPlaybackToHistory("http://iptv.example/live/1.ts", "Globo", ContentType.LIVE)
        // 95 % of a two-minute episode is watched; an unknown URL's progress update is dropped.
        vm.recordPlaybackProgress("http://iptv.example/series/30.mkv", "Curta", ContentType.SERIES, 114_000, 120_000, null, null, "c1", "Curta", "S01E01")
        vm.updatePlaybackProgress("http://iptv.example/movie/12.mp4", 60_000, 8_000_000)
        waitUntil("the one entry") { vm.history.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        val only = runBlocking { vm.db.historyDao().getAllHistory() }.single()
        assertEquals(Triple("Curta", true, "S01E01"), Triple(only.title, only.isWatched, only.seasonEpisode))
    }

    @Test
    fun searchFollowsTheScopeAndAnEmptyQueryClears() {
        val vm = viewModel()
        fun search(query: String, scope: String) {
            vm.onSearchQueryChanged(query, scope)
            waitUntil("the $scope results") { !vm.isSearching && vm.searchQuery == query }
        }
        search("matrix", "MOVIE")
        assertEquals(listOf("tmdb_m_603", "tmdb_m_604"), vm.searchMovies.map { it.id })
        assertTrue(vm.searchSeries.isEmpty())
        search("matrix", "SERIES")
        assertEquals(listOf("tmdb_s_7002"), vm.searchSeries.map { it.id })
        assertTrue(vm.searchMovies.isEmpty())
        search("matrix", "ALL")
        assertEquals(2 to 1, vm.searchMovies.size to vm.searchSeries.size)
        search(" ", "ALL")
        assertTrue(vm.searchMovies.isEmpty() && vm.searchSeries.isEmpty())
    }

    @Test
    fun homeShowcaseLoadsBannersListsBrandShelvesAndGenres() {
        val vm = viewModel()
        waitUntil("the showcase") {
            !vm.isLoadingFeaturedBanners && vm.trendingMovies.isNotEmpty() && vm.brandCatalogCarousels.isNotEmpty() &&
                vm.tmdbMovieGenres.isNotEmpty() && vm.tmdbSeriesGenres.isNotEmpty()
        }
        assertEquals(setOf("hero_m_603", "hero_m_604", "hero_s_7001", "hero_s_7002"), vm.featuredBannerItems.map { it.id }.toSet())
        assertEquals(listOf("tmdb_m_603", "tmdb_m_604"), vm.trendingMovies.map { it.id })
        assertEquals(listOf("tmdb_s_7001", "tmdb_s_7002"), vm.popularSeries.map { it.id })
        assertEquals(listOf("tmdb_m_604", "tmdb_m_603"), vm.newReleases.map { it.id })
        assertTrue(vm.homeCatalogShelves.containsKey("movie_cine_netflix"))
        assertEquals("Ação", vm.tmdbMovieGenres.last().name)

        vm.selectHomePlatform("prime")
        waitUntil("the Prime shelves") { !vm.isLoadingHomePlatform && vm.homeCatalogShelves.containsKey("movie_cine_prime") }
        assertTrue(vm.homeCatalogExhaustedKeys["series_tv_prime"] == true)
        vm.ensureMovieGenreLoaded(28, "Ação")
        waitUntil("the genre row") { vm.tmdbMoviesByGenre[28]?.isNotEmpty() == true }
        assertEquals(listOf("tmdb_m_603", "tmdb_m_604"), vm.tmdbMoviesByGenre[28]!!.map { it.id })
    }

    @Test
    fun dynamicFeaturedCategoriesRotateAtMostOnceADay() {
        val prefs = app.getSharedPreferences("dalrotix_home_rotation_prefs", Context.MODE_PRIVATE)
        val saved = listOf("tmdb_popular_movies", "tmdb_new_releases", "tmdb_popular_series", "tmdb_trending_series")
        fun slotsAfterStart(rotatedAgoMs: Long): List<String> {
            prefs.edit().putString("dynamic_featured_category_ids_v2", saved.joinToString(","))
                .putLong("dynamic_featured_rotated_at_ms", System.currentTimeMillis() - rotatedAgoMs).commit()
            val vm = viewModel()
            waitUntil("the four slots") { vm.dynamicFeaturedSlots.none { it.isLoading } && vm.dynamicFeaturedSlots.all { it.categoryId.isNotEmpty() } }
            store.clear()
            return vm.dynamicFeaturedSlots.map { it.categoryId }
        }
        // Within 24 hours the stored categories come back, in their order, with their items.
        assertEquals(saved, slotsAfterStart(23 * 3_600_000L))

        val rotated = slotsAfterStart(25 * 3_600_000L)
        assertEquals(4, rotated.distinct().size)
        assertTrue(rotated.none { it in saved })
        assertEquals(rotated.joinToString(","), prefs.getString("dynamic_featured_category_ids_v2", null))
        assertEquals(saved.joinToString(","), prefs.getString("dynamic_featured_previous_ids_v2", null))
        assertTrue(System.currentTimeMillis() - prefs.getLong("dynamic_featured_rotated_at_ms", 0) < 60_000)
    }

    @Test
    fun movieAndSeriesDetailsLoadOnDemand() {
        val vm = viewModel()
        var movie: MovieItem? = null
        vm.getMovieDetailsOnDemand(MovieItem(id = "tmdb_m_603", name = "Matrix")) { movie = it }
        waitUntil("the movie's details") { movie != null }
        assertEquals(Triple("Lana Wachowski", "Keanu Reeves", "136 min"), Triple(movie!!.director, movie!!.cast, movie!!.duration))

        var seasons: List<SeasonItem>? = null
        vm.getSeriesDetailsOnDemand(SeriesItem(id = "tmdb_s_7001", name = "Dark")) { seasons = it }
        waitUntil("the seasons") { seasons != null }
        assertEquals(listOf(1, 2), seasons!!.map { it.seasonNum })
        assertEquals(listOf("Segredos", "Mentiras"), seasons!![0].episodes.map { it.title })
        assertNotEquals(0, seasons!![1].episodes.size)
        assertFalse(vm.isLoading)
    }
}
