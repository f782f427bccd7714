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

        val snapshots = StreamAggregationRepository.observeAggregatedStreams(
            context, "tt0133093", 603, "Matrix", null, "1999"
        ).toList()
        val last = snapshots.last()
        assertFalse(last.isLoading)
        assertEquals(last.totalProviderCount, last.completedProviderCount)
        assertEquals(setOf("https://cdn.example/a-dub.mp4", "https://cdn.example/shared.mkv/"), last.streams.map { it.streamUrl }.toSet())
        assertEquals(StreamOriginType.USER_ADDON, last.streams.first().originType)

        val ranked = StreamAggregationRepository.aggregateAllStreams(context, "tt0133093", 603, "Matrix", false, null, null)
        assertEquals(listOf("https://cdn.example/a-dub.mp4", "https://cdn.example/shared.mkv"), ranked.map { it.streamUrl })

        val episode = StreamAggregationRepository.aggregateAllStreams(context, "tt0944947", 1399, "GoT", true, 1, 2)
        assertEquals(listOf("https://cdn.example/got-1-2.mkv"), episode.map { it.streamUrl })
    }
}
