/*
 * Calls SmartMatch.evaluateMatch through match, passing null for the two arguments these tests
 * leave out. Each test checks the match decision and the separate year, genre and total scores.
 */
package com.dalrotix.app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Matching a TMDB title to a playlist entry, called as the view model calls it. */
class SmartMatchTest {
    private fun match(local: String, category: String, tmdbTitle: String, tmdbYear: String?, genres: String? = null) =
        SmartMatch.evaluateMatch(local, category, null, tmdbTitle, null, tmdbYear, genres)

    @Test
    fun matchesAccentedDubbedAndSubtitledEntriesWithTheirYear() {
        assertTrue(match("Ação Mortal (2019) [Dublado]", "Filmes | Ação", "Acao Mortal", "2019").isMatch)
        assertTrue(match("Filmes: Matrix 1999 Legendado 1080p", "Filmes", "Matrix", "1999").isMatch)
        // With equal titles, a one-year gap (2020 against 2019) still matches.
        assertTrue(match("O Poço (2020) DUAL", "Suspense", "O Poço", "2019").isMatch)
    }

    @Test
    fun rejectsOtherYearsSequelsGenresAndDistantTitles() {
        val year = match("Duna (1984)", "Filmes", "Duna", "2021")
        assertFalse(year.isMatch)
        // The gap between 1984 and 2021 gives a year score of -35.
        assertEquals(-35, year.yearScore)
        assertTrue(match("Toy Story 2 Dublado", "Infantil", "Toy Story 3", "2010").reason.startsWith("KeyNumberMismatch"))
        // A Terror genre under a children's category scores -35.
        assertEquals(-35, match("It A Coisa", "Desenhos Infantil", "It: A Coisa", null, "Terror").genreScore)
        assertEquals(0, match("Batman Begins", "Filmes", "Superman", null).score)
    }
}
