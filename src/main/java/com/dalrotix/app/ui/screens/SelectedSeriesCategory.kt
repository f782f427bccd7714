package com.dalrotix.app.ui.screens

/** Categoria selecionada na aba Séries — espelho de SelectedMovieCategory. */
internal data class SelectedSeriesCategory(val genreId: Int?, val title: String)
