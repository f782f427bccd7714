/*
 * Looks a movie up in the local IPTV catalog by name and year, then on the main thread either
 * plays the found stream or shows a short toast. The movie play handler calls it from
 * Dispatchers.IO.
 */
package com.dalrotix.app.ui

import android.content.Context
import android.widget.Toast

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun playLocalMovie(
    viewModel: DalroTixViewModel,
    item: MovieItem,
    onPlay: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    title: String,
    type: ContentType,
    context: Context
) {
    // Runs in the caller's context, before the switch to Main below.
    val result = viewModel.findLocalMovieStream(item.name, item.year)
    withContext(Dispatchers.Main) {
        // A null result and a match with a blank streamUrl both end in the same toast; series and
        // episode stay null.
        if (result != null && result.streamUrl.isNotBlank()) {
            onPlay(result.streamUrl, title, type, null, null)
        } else {
            Toast.makeText(
                context,
                "Conteúdo não disponível no seu servidor IPTV",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
