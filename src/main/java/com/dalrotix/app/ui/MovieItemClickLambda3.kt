/*
 * Takes a six-argument play callback and passes only url, title and type to playMedia, with null
 * series and episode.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

internal class MovieItemClickLambda3(
    private val block: suspend (String, String, ContentType, Boolean, List<*>, List<*>) -> Unit,
    private val playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit
) : Function6<String, String, ContentType, Boolean, List<*>, List<*>, Unit> {
    
    override fun invoke(
        url: String, 
        title: String, 
        type: ContentType, 
        fromDetails: Boolean,
        audios: List<*>,
        subs: List<*>
    ) {
        // No blank check is made here, so a blank URL reaches playMedia as it is.
        playMedia(url, title, type, null, null)
    }
}
