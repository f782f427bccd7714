package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

/** Carousel items carry no content type. */
val stremioCatalogContentType: (Int, MovieItem) -> Any? =
    { _, _ -> null }
