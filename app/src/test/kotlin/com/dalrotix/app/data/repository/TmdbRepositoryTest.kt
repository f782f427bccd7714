/*
 * Checks TmdbRepository and TmdbApiClient against a catalog written fresh before each test. The
 * catalog holds 25 popular movies, the movie Matrix with full details, and a series whose title
 * also contains "Matrix". The tests cover paging of the popular list, search results split by
 * type, detail lookup through an IMDb id, and reading TMDb ids out of the app's item ids.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.api.getMovieDetailsById
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmdbRepositoryTest {
    @Before
    fun catalogue() {
        // Movie n gets tmdb 1000+n and popularity 100−n, so movie 1 (tmdb 1001, popularity 99) is
        // the most popular. The month is n % 9 + 1, which stays between 1 and 9, so the month
        // keeps two digits after the leading "0".
        val movies = (1..25).joinToString(",") {
            """{"tmdb": ${1000 + it}, "title": "Filme Popular $it", "date": "2020-0${it % 9 + 1}-01", "popularity": ${100 - it}, "genres": [28], "poster": "/p$it.jpg"}"""
        }
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}]}, "titles": [$movies,
               {"tmdb": 603, "imdb": "tt0133093", "title": "Matrix", "date": "1999-03-31", "rating": 8.2, "runtime": 136,
                "director": "Lana Wachowski", "cast": ["Keanu Reeves", "Carrie-Anne Moss"], "genres": [28], "lists": ["top_rated"]},
               {"tmdb": 7001, "type": "series", "title": "Matrix: A Série", "date": "2021-01-01", "lists": ["top_rated"]}]}"""
        )
    }

    @Test
    fun popularMoviesComeInPagesOfTwenty() = runBlocking {
        val first = TmdbRepository.getMoviesByCategory(TmdbRepository.GENRE_ID_POPULAR, "Filmes Populares", 1)
        val second = TmdbRepository.getMoviesByCategory(TmdbRepository.GENRE_ID_POPULAR, "Filmes Populares", 2)

        // 25 titles at 20 per page: page 1 holds 20 and page 2 the other 5, with no title on both
        // pages.
        assertEquals(20, first.size)
        assertEquals(5, second.size)
        assertEquals(25, (first + second).map { it.id }.distinct().size)
        val top = first.first()
        // Movie ids take the form tmdb_m_<tmdb id>, and category is the label passed in, not a
        // genre name.
        assertEquals("tmdb_m_1001", top.id)
        assertEquals("Filme Popular 1", top.name)
        assertEquals("Filmes Populares", top.category)
        // Poster paths are prefixed with TMDb's w500 image base.
        assertEquals("https://image.tmdb.org/t/p/w500/p1.jpg", top.posterUrl)
    }

    @Test
    fun searchSplitsMoviesFromSeries() = runBlocking {
        // The pair is movies first, series second; "matrix" matches both Matrix titles and none of
        // the popular ones.
        val (movies, series) = TmdbRepository.searchMulti("matrix")

        assertEquals(listOf("tmdb_m_603"), movies.map { it.id })
        assertEquals(listOf("tmdb_s_7001"), series.map { it.id })
        // The year comes from the date 1999-03-31, and the rating 8.2 is shown out of 10.
        assertEquals("1999", movies.single().year)
        assertEquals("8.2/10", movies.single().rating)
    }

    @Test
    fun detailsComeThroughTheImdbIdAndUnknownIdsGiveNothing() = runBlocking {
        // The detail record is found through the IMDb id; the title with its year is passed along
        // with it.
        val matrix = TmdbApiClient.getMovieDetails("Matrix (1999)", null, "tt0133093")!!
        assertEquals(603, matrix.tmdbId)
        // The runtime 136 gets a " min" suffix, and cast names are joined with ", ".
        assertEquals("136 min", matrix.runtime)
        assertEquals("Lana Wachowski", matrix.director)
        assertEquals("Keanu Reeves, Carrie-Anne Moss", matrix.cast)

        // An id not in the catalog gives null rather than an error.
        assertNull(TmdbApiClient.getMovieDetailsById(424242))
        assertEquals(603, TmdbApiClient.extractTmdbIdFromString("tmdb_m_603"))
        // The number after "tmdb_" is read even with season and episode parts following; an IMDb
        // id has no such number and gives null.
        assertEquals(1399, TmdbApiClient.extractTmdbIdFromString("tmdb_1399_s1_e2"))
        assertNull(TmdbApiClient.extractTmdbIdFromString("tt0133093"))
    }
}
