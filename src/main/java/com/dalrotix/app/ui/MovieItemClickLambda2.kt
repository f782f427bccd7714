/*
 * Play handler for a single movie that takes four arguments. A non-blank URL is played at once,
 * and a blank URL starts a background lookup in the local catalog using the captured item.
 */
package com.dalrotix.app.ui

import android.content.Context

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MovieItemClickLambda2(
    private val playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    private val scope: CoroutineScope,
    private val viewModel: DalroTixViewModel,
    private val item: MovieItem,
    private val context: Context
) : Function4<String, String, ContentType, Boolean, Unit> {
    
    override fun invoke(url: String, title: String, type: ContentType, fromDetails: Boolean) {
        // Blank means empty or whitespace only, so a URL of spaces also goes to the local lookup;
        // series and episode are passed as null for movies.
        if (url.isNotBlank()) {
            playMedia(url, title, type, null, null)
        } else {
            // No direct stream: look the movie up in the local IPTV catalog
            scope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher; playLocalMovie switches to Main itself before it
                // plays or shows a toast.
                playLocalMovie(viewModel, item, playMedia, title, type, context)
            }
        }
    }
}
