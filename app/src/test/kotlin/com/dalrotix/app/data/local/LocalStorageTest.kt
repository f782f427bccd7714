/*
 * Runs the Room DAOs, the type Converters and HomeCacheManager against a named database file built
 * for each test instance and closed after each test. The DAO tests write rows and read them back
 * to check replace-on-conflict, ordering, paging, LIKE search and deletion by secondary keys. The
 * converter test feeds odd stored values and checks the defaults read back. The cache test saves
 * one home screen and loads it both from Room and from the file kept beside it.
 */
package com.dalrotix.app.data.local

import androidx.room.Room
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.databaseBuilder(app, AppDatabase::class.java, "local-test.db").build()

    @After
    fun close() = db.close()

    @Test
    fun favouritesAreStoredReadBackAndDeletedByContentId() = runBlocking {
        val dao = db.favoriteDao()
        dao.insertFavorite(FavoriteItem("fav_c1", "c1", ContentType.LIVE, "Globo", "Abertos", "http://x/1.ts", null))
        dao.insertFavorite(FavoriteItem("fav_m1", "m1", ContentType.MOVIE, "Matrix", "Filmes", null, "http://x/m.jpg"))
        // The same id again replaces the row.
        dao.insertFavorite(FavoriteItem("fav_m1", "m1", ContentType.MOVIE, "Matrix (1999)", "Filmes", null, null))

        assertEquals(setOf("c1", "m1"), dao.getAllFavorites().map { it.contentId }.toSet())
        assertEquals("Matrix (1999)", dao.getFavoriteByContentId("m1")?.title)
        assertEquals(ContentType.MOVIE, dao.getFavoriteByContentId("m1")?.type)

        // Deletion goes by content id c1, not by the row id fav_c1.
        dao.deleteFavoriteByContentId("c1")
        assertEquals(listOf("m1"), dao.getAllFavorites().map { it.contentId })
        assertNull(dao.getFavoriteByContentId("c1"))
    }

    @Test
    fun historyReadsNewestFirstAndDeletesByIdOrStreamUrl() = runBlocking {
        val dao = db.historyDao()
        // playedAt is the given time and the position ten times it, so c at time 2 has position
        // 20, read back as lastPositionMs.
        fun item(id: String, url: String, at: Long) =
            HistoryItem(id = id, contentId = id, title = id, type = ContentType.SERIES, streamUrl = url, playedAt = at, playbackPosition = at * 10)
        dao.insertHistory(item("a", "http://x/a", 1))
        dao.insertHistory(item("b", "http://x/b", 3))
        dao.insertHistory(item("c", "http://x/c", 2))
        dao.insertHistory(item("d", "http://x/b", 0))

        // Sorted by playedAt descending: b at 3, c at 2, a at 1, d at 0.
        assertEquals(listOf("b", "c", "a", "d"), dao.getContinueWatchingHistory().map { it.id })
        // getLastN takes the head of that order.
        assertEquals(listOf("b", "c"), dao.getLastN(2).map { it.id })
        assertEquals(20L, dao.getHistoryByStreamUrl("http://x/c")?.lastPositionMs)
        // A replayed item moves to the front.
        dao.insertHistory(item("a", "http://x/a", 9))
        assertEquals("a", dao.getAllHistory().first().id)

        // b and d share this URL, so both rows go.
        dao.deleteHistoryByStreamUrl("http://x/b")
        dao.deleteHistoryById("c")
        assertEquals(listOf("a"), dao.getAllHistory().map { it.id })
        // The enum type survives the round trip.
        assertEquals(ContentType.SERIES, dao.getAllHistory().single().type)
    }

    @Test
    fun playlistsKeepTheirChannelsMoviesAndSeriesApart() = runBlocking {
        val playlists = db.playlistDao()
        playlists.insertPlaylist(Playlist("p1", "Minha lista", PlaylistType.M3U, "http://x/list.m3u"))
        playlists.insertPlaylist(Playlist("p2", "Xtream", PlaylistType.XTREAM, "http://x", "u", "p"))
        playlists.rename("p1", "Lista da sala")
        // The four numbers come back as the live, movie and series counts and the last update
        // time.
        playlists.updatePlaylist("p1", 2, 1, 1, 1234L)
        val p1 = playlists.getPlaylistById("p1")!!
        assertEquals("Lista da sala", p1.name)
        assertEquals("2 1 1 1234", "${p1.liveCount} ${p1.movieCount} ${p1.seriesCount} ${p1.lastUpdated}")
        assertEquals(PlaylistType.XTREAM, playlists.getPlaylistById("p2")?.type)

        val channels = db.liveChannelDao()
        channels.insertChannels(listOf(
            LiveChannel("p1_c_0", "p1", "Globo", "http://x/1.ts", category = "Abertos"),
            LiveChannel("p1_c_1", "p1", "ESPN", "http://x/2.ts", category = "Esportes"),
            LiveChannel("p2_c_0", "p2", "SporTV", "http://x/3.ts", category = "Esportes"),
        ))
        db.movieDao().insertMovies(listOf(MovieItem("p1_m_0", "p1", "Matrix", "http://x/m.mp4", category = "Ação")))
        val episode = EpisodeItem("s1_e1", "s1", "Piloto", 1, 1, "http://x/e1.mkv")
        db.seriesDao().insertSeries(listOf(SeriesItem("s1", "p1", "Dark", seasons = listOf(SeasonItem(1, "Temporada 1", listOf(episode))))))

        // Category queries are scoped to the playlist, so p2's channel of the same category is
        // left out.
        assertEquals(listOf("ESPN"), channels.getChannelsByCategory("p1", "Esportes").map { it.name })
        // With both paging arguments 1 the result is p1_c_1, the second row in insertion order.
        assertEquals(listOf("p1_c_1"), channels.getChannelsForPlaylistPaged("p1", 1, 1).map { it.id })
        assertEquals("Ação", db.movieDao().getMoviesByCategory("p1", "Ação").single().category)
        // The pattern carries its own % wildcards, so the query matches by substring.
        assertEquals(listOf("Matrix"), db.movieDao().searchMoviesByNameQuery("%atri%").map { it.name })
        // Seasons and their episodes come back from the series row intact.
        assertEquals(listOf(episode), db.seriesDao().getSeriesForPlaylist("p1").single().seasons.single().episodes)

        // Each table is cleared of p1 on its own; p2's rows stay.
        channels.deleteChannelsForPlaylist("p1")
        db.movieDao().deleteMoviesForPlaylist("p1")
        db.seriesDao().deleteSeriesForPlaylist("p1")
        playlists.deletePlaylistById("p1")
        assertEquals(listOf("p2_c_0"), (channels.getChannelsForPlaylist("p1") + channels.getChannelsForPlaylist("p2")).map { it.id })
        assertEquals(0, db.movieDao().getMoviesForPlaylist("p1").size + db.seriesDao().getSeriesForPlaylist("p1").size)
        assertEquals(listOf("p2"), playlists.getAllPlaylists().map { it.id })
    }

    @Test
    fun storedValuesReadBackByTheConverterRules() {
        val c = Converters()
        // An unknown stored playlist type reads as M3U, and an empty content type as LIVE.
        assertEquals(PlaylistType.M3U, c.toPlaylistType("OLD_TYPE"))
        assertEquals(ContentType.LIVE, c.toContentType(""))
        // The first season has no number and the second has 0: both take their position counted
        // from 1, and a blank name becomes Temporada plus that number.
        val seasons = c.toSeasonList("""[{"episodes":[{"seriesId":"42","episodeNum":0},{"seriesId":"42","title":" ","episodeNum":3}]},{"seasonNum":0,"name":""}]""")
        assertEquals(listOf(1 to "Temporada 1", 2 to "Temporada 2"), seasons.map { it.seasonNum to it.name })
        // Ids follow seriesId_s<season>_e<episode>_<index>; episode number 0 becomes 1, 3 stays,
        // and the last part is the position in the list.
        assertEquals(listOf("42_s1_e1_0", "42_s1_e3_1"), seasons[0].episodes.map { it.id })
        // A missing or blank title becomes Episódio plus the number.
        assertEquals(listOf("Episódio 1", "Episódio 3"), seasons[0].episodes.map { it.title })
        // Unparseable text yields an empty list rather than an exception.
        assertEquals(emptyList<SeasonItem>(), c.toSeasonList("not json"))
    }

    @Test
    fun homeCacheIsSavedAndLoadedFromRoomOrTheFile() = runBlocking {
        val movie = MovieItem("m1", "", "Matrix", "http://x/m.mp4", posterUrl = "http://x/m.jpg", year = "1999")
        val series = SeriesItem("s1", "", "Dark", posterUrl = "http://x/s.jpg",
            seasons = listOf(SeasonItem(1, "Temporada 1", listOf(EpisodeItem("e1", "s1", "Piloto", streamUrl = "http://x/e1.mkv")))))
        val banner = HeroBannerItem("m1", "Matrix", "http://x/b.jpg", "Ação", ContentType.MOVIE, "http://x/m.mp4", movieItem = movie)
        // The key contains a slash, and saving writes both Room rows and a file.
        HomeCacheManager.save(app, db, "pl/1", listOf(banner), listOf(movie), emptyList(), listOf(series), emptyList())

        val fromRoom = HomeCacheManager.load(app, db, "pl/1")!!
        assertEquals(listOf("Matrix"), fromRoom.trendingMovies.map { it.name })
        assertEquals("http://x/b.jpg", fromRoom.featuredBanners.single().imageUrl)
        assertEquals("Matrix", fromRoom.featuredBanners.single().movieItem?.name)
        // Room rows keep no seasons; the file keeps the whole series.
        assertEquals(emptyList<SeasonItem>(), fromRoom.popularSeries.single().seasons)
        // A null database makes load use the file, which carries the same timestamp as the Room
        // copy.
        val fromFile = HomeCacheManager.load(app, null, "pl/1")!!
        assertEquals(fromRoom.timestamp, fromFile.timestamp)
        assertEquals(listOf(movie), fromFile.trendingMovies)
        assertEquals(series, fromFile.popularSeries.single())

        // A blank key and a key never saved both load as null.
        assertNull(HomeCacheManager.load(app, db, " "))
        assertNull(HomeCacheManager.load(app, db, "other"))
    }
}
