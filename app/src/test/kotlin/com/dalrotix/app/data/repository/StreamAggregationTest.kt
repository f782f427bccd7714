/*
 * Checks StreamAggregationRepository against add-on playlists saved in the app database.
 * observeAggregatedStreams emits snapshots as providers finish, and aggregateAllStreams returns
 * one ranked list. The tests rely on stream URLs that differ only by a trailing slash being merged
 * into one stream. Add-ons are asked by IMDb id, by "id:season:episode" for an episode, or by a
 * tagged TMDb id when no IMDb id is given. The second test clears every table first, so that only
 * its own playlists are discovered.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StreamAggregationTest {
    @Test
    fun oneMovieFromTwoAddonsIsDeduplicatedAndRanked() = runBlocking {
        val context: Context = RuntimeEnvironment.getApplication()
        Stubs.write("catalog.json", """{"titles": [{"tmdb": 603, "imdb": "tt0133093", "title": "Matrix"}, {"tmdb": 1399, "imdb": "tt0944947", "type": "series", "title": "GoT"}]}""")
        Stubs.write(
            "addons.json",
            """[{"url": "https://addon-a.example", "streams": {"tt0133093": [
                   {"name": "A 4K", "title": "Matrix 2160p Legendado", "url": "https://cdn.example/shared.mkv"},
                   {"name": "A 720p", "title": "Matrix 720p Dublado", "url": "https://cdn.example/a-dub.mp4"}],
                   "tt0944947:1:2": [{"name": "A", "title": "S01E02 1080p", "url": "https://cdn.example/got-1-2.mkv"}]}},
                {"url": "https://addon-b.example", "streams": {"tt0133093": [
                   {"name": "B 4K", "title": "Matrix 4K", "url": "https://cdn.example/shared.mkv/"}]}}]"""
        )
        val dao = AppDatabase.getDatabase(context).playlistDao()
        dao.insertPlaylist(Playlist("pa", "Addon A", PlaylistType.ADDON_JSON, "https://addon-a.example/manifest.json"))
        dao.insertPlaylist(Playlist("pb", "Addon B", PlaylistType.ADDON_JSON, "stremio://addon-b.example/manifest.json"))

        // toList collects until the flow completes, so the last element is the final snapshot
        // after every provider has reported.
        val snapshots = StreamAggregationRepository.observeAggregatedStreams(
            context, "tt0133093", 603, "Matrix", null, "1999"
        ).toList()
        val last = snapshots.last()
        assertFalse(last.isLoading)
        assertEquals(last.totalProviderCount, last.completedProviderCount)
        // Three Matrix streams come in and two remain: the shared file arrives from A without a
        // slash and from B with one, and this snapshot keeps B's form.
        assertEquals(setOf("https://cdn.example/a-dub.mp4", "https://cdn.example/shared.mkv/"), last.streams.map { it.streamUrl }.toSet())
        // The first stream is marked as coming from a user add-on, matching the ADDON_JSON
        // playlists.
        assertEquals(StreamOriginType.USER_ADDON, last.streams.first().originType)

        val ranked = StreamAggregationRepository.aggregateAllStreams(context, "tt0133093", 603, "Matrix", false, null, null)
        // The ranked list gives the shared file without its trailing slash and puts the 720p
        // dubbed stream before the 4K subtitled one.
        assertEquals(listOf("https://cdn.example/a-dub.mp4", "https://cdn.example/shared.mkv"), ranked.map { it.streamUrl })

        // For season 1, episode 2 the add-on is asked by "tt0944947:1:2", so only that episode's
        // file comes back and none of the Matrix streams do.
        val episode = StreamAggregationRepository.aggregateAllStreams(context, "tt0944947", 1399, "GoT", true, 1, 2)
        assertEquals(listOf("https://cdn.example/got-1-2.mkv"), episode.map { it.streamUrl })
    }

    @Test
    fun anAddonIsAskedAtItsBaseAndByItsTaggedTmdbId() = runBlocking {
        val context: Context = RuntimeEnvironment.getApplication()
        Stubs.write("catalog.json", """{"titles": [{"tmdb": 603, "imdb": "tt0133093", "title": "Matrix"}]}""")
        Stubs.write("addons.json", """[{"url": "https://addon-c.example", "streams": {"tt0133093": [{"name": "C", "title": "Matrix 1080p", "url": "https://cdn.example/c.mkv"}]}}]""")
        val db = AppDatabase.getDatabase(context)
        // Room's clearAllTables refuses to run on the main thread, so it runs on a separate thread
        // and is joined before inserting. Without it, playlists left from the other test would be
        // discovered too.
        thread { db.clearAllTables() }.join()
        // The same add-on by its base with a trailing slash and by its manifest: one provider, asked at base/stream/...
        db.playlistDao().insertPlaylist(Playlist("pc", "Addon C", PlaylistType.ADDON_JSON, "https://addon-c.example/"))
        db.playlistDao().insertPlaylist(Playlist("pd", "Addon C again", PlaylistType.ADDON_JSON, "https://addon-c.example/manifest.json"))
        // The first inserted playlist's id, "pc", is kept, and "pd" is dropped as the same add-on.
        assertEquals(listOf("user_addon_pc"), StreamAggregationRepository.discoverAndDeduplicateProviders(context).first.map { it.id })
        val last = StreamAggregationRepository.observeAggregatedStreams(context, "tt0133093", 603, "Matrix", null, "1999").toList().last()
        assertEquals(listOf("https://cdn.example/c.mkv"), last.streams.map { it.streamUrl })

        // Only a TMDb id: the add-on knows the title as "tmdb:603", not as a bare 603.
        val byTmdb = StreamAggregationRepository.aggregateAllStreams(context, null, 603, "Matrix", false, null, null)
        assertEquals(listOf("https://cdn.example/c.mkv"), byTmdb.map { it.streamUrl })
    }
}
