/*
 * Checks that TmdbApiClient.getSeriesDetails finds a series by its IMDb id even though the title
 * carries a season tag, and that fetchSeasonEpisodes builds the episodes from the season's list.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmdbSeriesTest {
    @Test
    fun aSeriesIsFoundByItsImdbIdAndItsSeasonListsItsEpisodes() = runBlocking {
        Stubs.write(
            "catalog.json",
            """{"genres": {"tv": [{"id": 18, "name": "Drama"}, {"id": 9648, "name": "Mistério"}]}, "titles": [
               {"tmdb": 70523, "imdb": "tt5753856", "type": "series", "title": "Dark", "date": "2017-12-01", "runtime": 60,
                "genres": [18, 9648], "director": "Baran bo Odar", "cast": ["Louis Hofmann"], "rating": 8.4,
                "seasons": [{"number": 1, "episodes": [
                  {"number": 1, "name": "Segredos", "overview": "Um menino some.", "runtime": 51, "still": "/e1.jpg"},
                  {"number": 2, "name": "Mentiras"}]}]}]}"""
        )

        val dark = TmdbApiClient.getSeriesDetails("Dark - T1", null, "tt5753856")!!
        assertEquals(70523, dark.tmdbId)
        assertEquals("tt5753856", dark.imdbId)
        assertEquals("Drama, Mistério", dark.genre)
        assertEquals("60 min", dark.runtime)
        assertEquals("Baran bo Odar", dark.director)
        assertEquals("8.4/10", dark.rating)

        val episodes = TmdbApiClient.fetchSeasonEpisodes(70523, 1)
        // Ids follow tmdb_<tmdbId>_s<season>_e<episode>, so season 1 episode 2 of 70523 is
        // tmdb_70523_s1_e2.
        assertEquals(listOf("tmdb_70523_s1_e1", "tmdb_70523_s1_e2"), episodes.map { it.id })
        // Episode runtime 51 is shown as 51m, unlike the series' "60 min".
        assertEquals("51m", episodes[0].duration)
        // The still path is appended to the w500 image base; the second episode has no still, so
        // its thumbnail is null.
        assertEquals("https://image.tmdb.org/t/p/w500/e1.jpg", episodes[0].thumbnail)
        assertNull(episodes[1].thumbnail)
        // An unknown season gives an empty list, not null.
        assertEquals(emptyList<Any>(), TmdbApiClient.fetchSeasonEpisodes(70523, 2))
    }
}
