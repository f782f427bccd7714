package com.dalrotix.app.ui.screens

/** Categoria selecionada na aba Filmes. */
internal data class SelectedMovieCategory(val genreId: Int?, val title: String)
