/*
 * A plain JUnit test with no Robolectric runner, because it calls the TvHeroSpotlightItem
 * factories and the NavDestinations route helpers directly and draws nothing. The first test
 * builds hero items from a movie, a banner, a series and a history entry, and checks which values
 * are kept, cleaned up or dropped. The second checks that a stream URL survives a round trip
 * through a player route.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.navigation.NavDestinations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** What the TV hero shows for a catalog item, a banner or a history entry, and the route codec. */
class TvHeroSpotlightItemTest {
    /**
     * The blank poster, the year padded with spaces and the "Geral" category each trigger one of
     * the cleanup rules checked below.
     */
    private val movie = MovieItem(
        id = "42", name = "Duna", streamUrl = "http://vod.example/42.mp4", posterUrl = " ",
        category = "Geral", year = " 2021 ", backdropUrl = "http://img.example/b.jpg",
    )

    @Test
    fun catalogValuesWinAndBlanksOrGenericCategoriesAreDropped() {
        val spot = TvHeroSpotlightItem.fromMovie(movie)
        // The id is the content type prefixed to the catalog id, so "42" becomes "movie_42".
        assertEquals("movie_42", spot.id)
        // A poster that is only a space becomes null, not an empty string.
        assertNull(spot.posterUrl)
        // The spaces around " 2021 " are trimmed away.
        assertEquals("2021", spot.year)
        // "Geral" is a catch-all label, so no genre is shown.
        assertNull(spot.genre)
        assertEquals("Ação", TvHeroSpotlightItem.fromMovie(movie.copy(category = "Ação")).genre)

        // A banner only fills what the catalog item lacks.
        val banner = HeroBannerItem(
            id = "b1", title = "Banner", imageUrl = "http://img.example/banner.jpg", overview = "Sinopse",
            year = "1999", category = "Filmes", type = ContentType.MOVIE, streamUrl = "", movieItem = movie,
        )
        val fromBanner = TvHeroSpotlightItem.fromHeroBannerItem(banner)
        // The banner's own image and its year "1999" lose to the linked movie's backdrop and its
        // year "2021". The overview "Sinopse" is kept as the description.
        assertEquals("http://img.example/b.jpg", fromBanner.backdropUrl)
        assertEquals("Sinopse", fromBanner.description)
        assertEquals("2021", fromBanner.year)

        // A series starts at its first episode; a history entry without a match keeps its own id.
        val series = SeriesItem(
            id = "7", name = "Dark",
            seasons = listOf(SeasonItem(seasonNum = 1, episodes = listOf(EpisodeItem(id = "e1", title = "E1", episodeNum = 1, streamUrl = "http://vod.example/e1.mkv")))),
        )
        // The stream URL is taken from episode 1 of season 1.
        assertEquals("http://vod.example/e1.mkv", TvHeroSpotlightItem.fromSeries(series).streamUrl)
        val history = HistoryItem(id = "h1", contentId = "7", title = "Dark", type = ContentType.SERIES, streamUrl = "http://vod.example/e1.mkv")
        assertEquals("history_h1", TvHeroSpotlightItem.fromHistoryItem(history).id)
        // The same history entry gets the id "series_7" when a series is matched, because the id
        // then comes from the series id "7".
        assertEquals("series_7", TvHeroSpotlightItem.fromHistoryItem(history, matchedSeries = series).id)
    }

    @Test
    fun routesCarryAStreamUrlAsOneSegmentAndBadEscapesComeBackUnchanged() {
        // The URL holds a space, slashes, a query string and an ampersand, all of which a route
        // has to carry.
        val url = "http://iptv.example/live/a b/1.ts?token=x&y=1"
        val route = NavDestinations.buildPlayerRoute(url)
        // Splitting on "/" gives exactly two parts, "player_screen" and the encoded URL, so the
        // URL's own slashes must have been escaped.
        assertEquals(2, route.split("/").size)
        assertEquals(url, NavDestinations.parseStreamUrl(route.substringAfter("player_screen/")))
        // "%zz" is not a valid percent escape. parseMovieId returns it as it was given instead of
        // failing.
        assertEquals("a%zz", NavDestinations.parseMovieId("a%zz"))
    }
}
