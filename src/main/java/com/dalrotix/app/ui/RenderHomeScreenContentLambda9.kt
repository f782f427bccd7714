/*
 * Stores a chosen year and genre in their two state holders, year first, keeping both strings as
 * given without parsing.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class RenderHomeScreenContentLambda9(
    private val movieYears: MutableState<String>,
    private val movieGenres: MutableState<String>
) : Function2<String, String, Unit> {
    
    override fun invoke(year: String, genre: String) {
        movieYears.value = year
        movieGenres.value = genre
    }
}
