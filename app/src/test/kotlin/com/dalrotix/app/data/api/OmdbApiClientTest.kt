/*
 * Checks that OmdbApiClient.getMovieDetails turns a release name carrying a year, a quality tag
 * and a dubbing tag into a film record from the seeded catalog. The asserts fix the mapping:
 * runtime gains " min", genre ids become names joined by commas, cast is joined the same way, the
 * rating becomes text and an absent vote count stays null.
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
class OmdbApiClientTest {
    @Test
    fun aNoisyTitleIsFoundThroughTheSearchAndFetchedWhole() = runBlocking {
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Action"}, {"id": 878, "name": "Sci-Fi"}]}, "titles": [
               {"imdb": "tt0133093", "title": "The Matrix", "date": "1999-03-31", "runtime": 136, "certification": "R",
                "genres": [28, 878], "director": "Lana Wachowski", "cast": ["Keanu Reeves", "Carrie-Anne Moss"],
                "rating": 8.7, "overview": "A hacker learns the truth.", "poster": "/m.jpg"},
               {"imdb": "tt0234215", "title": "The Matrix Reloaded", "date": "2003-05-15"}]}"""
        )

        // "Matrix" matches no title exactly, so the client searches and fetches the first hit by id.
        val matrix = OmdbApiClient.getMovieDetails("Matrix.1999.1080p.Dublado")!!
        assertEquals("tt0133093", matrix.imdbId)
        assertEquals("The Matrix", matrix.title)
        assertEquals("136 min", matrix.runtime)
        assertEquals("Action, Sci-Fi", matrix.genre)
        assertEquals("Keanu Reeves, Carrie-Anne Moss", matrix.cast)
        assertEquals("8.7", matrix.imdbRating)
        assertNull(matrix.imdbVotes)

        // With isSeries set nothing matches, as the seeded titles are not typed as series.
        assertNull(OmdbApiClient.getMovieDetails("Matrix", "1999", isSeries = true))
    }
}
