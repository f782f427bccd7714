/*
 * Exercises DalroTixViewModel as screens obtain it, through a ViewModelProvider with the Android
 * factory, against Room and JSON files written through Stubs. Before each test the TMDB caches are
 * emptied through reflection, the database singleton is closed and nulled, its file is deleted,
 * and catalog.json and addons.json are written. After each test the store is cleared, the looper
 * is idled and the caches are emptied again. Loads run on coroutines and debounces, so tests poll
 * the view model's fields with waitUntil, which moves the main looper's clock. The tests cover
 * playlist start-up and deletion, global add-on sync, progress and history rules, scoped search,
 * and the daily rotation of featured categories.
 */
package com.dalrotix.app.ui.viewmodel

import android.content.Context
import android.os.Looper
import java.io.File
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.dalrotix.app.DalroTixApp
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.TmdbRepository
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
    /**
     * Owns the view models built by viewModel(); clearing it calls their onCleared and cancels
     * their viewModelScope.
     */
    private val store = ViewModelStore()

    /** TMDB answers stay cached for the process's life; each test (and the next class) starts without them. */
    private fun forgetTmdbPages() {
        // Reads both page maps on the TmdbRepository object by field name, making them accessible
        // first, and clears them.
        listOf("movieGenrePagesCache", "seriesGenrePagesCache").forEach {
            (TmdbRepository::class.java.getDeclaredField(it).apply { isAccessible = true }.get(TmdbRepository) as MutableMap<*, *>).clear()
        }
        with(TmdbApiClient) {
            // Also drops the API client's response caches and its cached genre lists, so the next
            // view model fetches genres again.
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
        // With INSTANCE null and the database file deleted, the next database opened starts with
        // no rows.
        instance.set(null, null)
        app.deleteDatabase("dalrotix_database")
        // Two movies and two series, with Matrix in titles of both kinds so the search scope can
        // be told apart: matrix matches 603 and 604 as movies and only 7002 as a series.
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}], "tv": [{"id": 18, "name": "Drama"}]}, "titles": [
               {"tmdb": 603, "title": "Matrix", "date": "1999-03-31", "genres": [28], "popularity": 90, "poster": "/m.jpg"},
               {"tmdb": 604, "title": "Matrix Reloaded", "date": "2003-05-15", "genres": [28], "popularity": 80, "poster": "/r.jpg"},
               {"tmdb": 7001, "type": "series", "title": "Dark", "date": "2017-12-01", "genres": [18], "popularity": 70, "poster": "/d.jpg"},
               {"tmdb": 7002, "type": "series", "title": "Matrix: A Série", "date": "2021-01-01", "genres": [18], "popularity": 60}]}"""
        )
        // The add-on entry is keyed by the catalog repository's manifest URL without its
        // /manifest.json suffix, and lists one Netflix catalog for movies and one for series.
        val catalogWorker = StreamingCatalogRepository.MANIFEST_URL.removeSuffix("/manifest.json")
        Stubs.write(
            "addons.json",
            """[{"url": "$catalogWorker", "manifest": {"catalogs": [{"type": "movie", "id": "cine_netflix", "name": "Netflix"},
                  {"type": "series", "id": "tv_netflix", "name": "Netflix"}]}}]"""
        )
    }

    @After
    fun clearViewModels() {
        store.clear()
        // A request already under way when its scope is cancelled still finishes and caches its page.
        Thread.sleep(300)
        // Compose's state applier waits on a main-looper message, which Robolectric drops at the test's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Cleared again after the sleep, because a request that was finishing may have refilled
        // the caches.
        forgetTmdbPages()
    }

    /** Waits for the start-up loads (lists, genres, stored favourites and history) to settle. */
    private fun started(vm: DalroTixViewModel) = vm.also {
        // Start-up counts as done once the featured banners stopped loading and the series genres
        // arrived.
        waitUntil("the start") { !it.isLoadingFeaturedBanners && it.tmdbSeriesGenres.isNotEmpty() }
    }

    /** The view model as the screens get it: viewModel() with the default factory. */
    private fun viewModel(): DalroTixViewModel =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[DalroTixViewModel::class.java]

    /** Runs the main looper, its clock included (debounces, staggered loads), until [done] holds. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // A 30 s wall-clock limit; each round moves the looper 100 ms and sleeps 20 ms for
        // background threads.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Lists whose id starts with global_ are the admin's; this keeps only the user's own.
     */
    private fun userPlaylists(vm: DalroTixViewModel) = vm.playlists.filterNot { it.id.startsWith("global_") }

    @Test
    fun startPrefersTheUsersListGlobalOnesAreRefusedAndDeletingTheActiveSelectsTheNext() {
        val global = Playlist("global_m3u_admin", "Lista Global", PlaylistType.M3U, "http://lists.example/global.m3u")
        val own = Playlist("pl_sala", "Sala", PlaylistType.M3U, "http://lists.example/sala.m3u")
        // A global list and a user list, the latter with one movie, exist before the view model
        // starts.
        runBlocking {
            AppDatabase.getDatabase(app).run {
                playlistDao().insertPlaylist(global)
                playlistDao().insertPlaylist(own)
                movieDao().insertMovies(listOf(MovieItem(id = "pl_sala_m1", playlistId = own.id, name = "Matrix", streamUrl = "http://iptv.example/m1.mp4")))
            }
        }
        val vm = viewModel()
        // Although the global list exists, start-up selects pl_sala and loads its movie.
        waitUntil("the user's list") { vm.activePlaylistId == own.id && vm.movies.isNotEmpty() && !vm.isLoading }

        // The admin's lists are neither renamed nor deleted.
        vm.renamePlaylist(global.id, "Minha")
        // Deleting the global list is refused, so it remains and becomes active once pl_sala is
        // gone.
        vm.deletePlaylist(global.id)
        vm.deletePlaylist(own.id)
        waitUntil("the deletion") { userPlaylists(vm).isEmpty() && vm.activePlaylistId == global.id && vm.movies.isEmpty() }
        // The global row is unchanged, name included, so the rename was refused too; the deleted
        // list's movies went with it.
        assertEquals(global, runBlocking { vm.db.playlistDao().getPlaylistById(global.id) })
        assertTrue(runBlocking { vm.db.movieDao().getMoviesForPlaylist(own.id) }.isEmpty())
    }

    @Test
    fun aGlobalAddonSyncedAfterTheListsLoadedReachesThem() {
        // The REST file lists one active global add-on. The sync runs after start-up, so the live
        // view model must take it in.
        Stubs.write("rest/default_addons.json", """[{"id": 1, "name": "Acervo Global", "url": "https://acervo.example/manifest.json", "is_active": true}]""")
        try {
            val vm = started(viewModel())
            runBlocking { GlobalAddonSyncManager.syncNow(app) }
            waitUntil("the global add-on") { vm.playlists.any { it.name == "Acervo Global" } }
        } finally {
            // The next tests, in this JVM, have no global add-on.
            File(Stubs.data, "rest/default_addons.json").delete()
            runBlocking { GlobalAddonSyncManager.syncNow(app) }
        }
    }

    @Test
    fun progressRulesSkipLiveShortAndMaskedStreamsAndMarkTheEndWatched() {
        val vm = started(viewModel())
        // The live stream, the URL masked with *** and the 4 s position each store nothing, and
        // the live history call adds no row; only Curta and Matrix reach the table.
        vm.recordPlaybackProgress("http://iptv.example/live/1.ts", "Globo", ContentType.LIVE, 600_000, 0, null, null, null)
        vm.recordPlaybackProgress("http://iptv.example/movie/***.mp4", "Oculto", ContentType.MOVIE, 600_000, 8_000_000, null, null, null)
        vm.recordPlaybackProgress("http://iptv.example/movie/11.mp4", "Curto", ContentType.MOVIE, 4_000, 8_000_000, null, null, null)
        vm.addPlaybackToHistory("http://iptv.example/live/1.ts", "Globo", ContentType.LIVE)
        // 95 % of a two-minute episode is watched; an unknown URL's progress update is dropped.
        vm.recordPlaybackProgress("http://iptv.example/series/30.mkv", "Curta", ContentType.SERIES, 114_000, 120_000, null, null, "c1", "Curta", "S01E01")
        // 12.mp4 was never recorded, so updating its progress adds no row.
        vm.updatePlaybackProgress("http://iptv.example/movie/12.mp4", 60_000, 8_000_000)
        // Three minutes or less from the end of a long film is watched too.
        vm.recordPlaybackProgress("http://iptv.example/movie/10.mp4", "Matrix", ContentType.MOVIE, 7_990_000, 8_160_000, null, null, "tmdb_m_603")
        // Matrix ends 8_160_000 − 7_990_000 = 170_000 ms before its end, under three minutes, so
        // it is watched and its position is saved as the full duration. Curta at 114_000 of
        // 120_000 is exactly 95 %.
        waitUntil("the two entries") { vm.history.size == 2 }
        // Drains pending main-looper messages before the table and the broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle()
        val saved = runBlocking { vm.db.historyDao().getAllHistory() }.associateBy { it.title }
        assertEquals(setOf("Curta", "Matrix"), saved.keys)
        assertEquals(true to "S01E01", saved.getValue("Curta").let { it.isWatched to it.seasonEpisode })
        assertEquals(true to 8_160_000L, saved.getValue("Matrix").let { it.isWatched to it.lastPositionMs })
        // The history-changed broadcasts name exactly the two stored stream URLs and none of the
        // skipped ones.
        val changed = shadowOf(app).broadcastIntents.filter { it.action == DalroTixApp.ACTION_HISTORY_CHANGED }
        assertEquals(setOf("http://iptv.example/series/30.mkv", "http://iptv.example/movie/10.mp4"),
            changed.map { it.getStringExtra(DalroTixApp.EXTRA_STREAM_URL) }.toSet())
    }

    @Test
    fun searchFollowsTheScopeAndAnEmptyQueryClears() {
        val vm = viewModel()
        // Each search waits until the query matches and isSearching is false, so no results from
        // the previous scope remain.
        fun search(query: String, scope: String) {
            vm.onSearchQueryChanged(query, scope)
            waitUntil("the $scope results") { !vm.isSearching && vm.searchQuery == query }
        }
        search("matrix", "MOVIE")
        // Movie ids are tmdb_m_ plus the TMDB number; the series scope is not filled for MOVIE.
        assertEquals(listOf("tmdb_m_603", "tmdb_m_604"), vm.searchMovies.map { it.id })
        assertTrue(vm.searchSeries.isEmpty())
        search("matrix", "SERIES")
        // Dark's title lacks matrix, so only 7002 matches as a series.
        assertEquals(listOf("tmdb_s_7002"), vm.searchSeries.map { it.id })
        assertTrue(vm.searchMovies.isEmpty())
        search("matrix", "ALL")
        assertEquals(2 to 1, vm.searchMovies.size to vm.searchSeries.size)
        // A blank query clears both lists.
        search(" ", "ALL")
        assertTrue(vm.searchMovies.isEmpty() && vm.searchSeries.isEmpty())
    }

    @Test
    fun dynamicFeaturedCategoriesRotateAtMostOnceADay() {
        val prefs = app.getSharedPreferences("dalrotix_home_rotation_prefs", Context.MODE_PRIVATE)
        val saved = listOf("tmdb_popular_movies", "tmdb_new_releases", "tmdb_popular_series", "tmdb_trending_series")
        fun slotsAfterStart(rotatedAgoMs: Long): List<String> {
            // commit writes synchronously, so the view model built next reads these ids and this
            // rotation time.
            prefs.edit().putString("dynamic_featured_category_ids_v2", saved.joinToString(","))
                .putLong("dynamic_featured_rotated_at_ms", System.currentTimeMillis() - rotatedAgoMs).commit()
            val vm = viewModel()
            waitUntil("the four slots") { vm.dynamicFeaturedSlots.none { it.isLoading } && vm.dynamicFeaturedSlots.all { it.categoryId.isNotEmpty() } }
            // Clearing the store makes the next call build a fresh view model that starts again.
            store.clear()
            return vm.dynamicFeaturedSlots.map { it.categoryId }
        }
        // Within 24 hours the stored categories come back, in their order, with their items.
        assertEquals(saved, slotsAfterStart(23 * 3_600_000L))

        // After 25 hours, four distinct new ids replace every saved one. The new list is stored,
        // the old one is kept as previous, and the rotation time is set to now, within a minute.
        val rotated = slotsAfterStart(25 * 3_600_000L)
        assertEquals(4, rotated.distinct().size)
        assertTrue(rotated.none { it in saved })
        assertEquals(rotated.joinToString(","), prefs.getString("dynamic_featured_category_ids_v2", null))
        assertEquals(saved.joinToString(","), prefs.getString("dynamic_featured_previous_ids_v2", null))
        assertTrue(System.currentTimeMillis() - prefs.getLong("dynamic_featured_rotated_at_ms", 0) < 60_000)
    }

}
