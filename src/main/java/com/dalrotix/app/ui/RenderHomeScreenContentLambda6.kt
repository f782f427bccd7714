/*
 * Maps a content-type label from the home screen to a ContentType and sets it on the view model.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class RenderHomeScreenContentLambda6(
    private val viewModel: DalroTixViewModel
) : Function1<String, Unit> {
    
    override fun invoke(type: String) {
        // The match is exact and case-sensitive: only "Filmes" selects MOVIE, and any other label,
        // such as "filmes", selects SERIES.
        val contentType = if (type == "Filmes") ContentType.MOVIE else ContentType.SERIES
        viewModel.setContentType(contentType)
    }
}
