/*
 * Decides how a resolved stream URL reaches the callback. For unfiltered movies it is delivered
 * from a coroutine launched in the given scope; otherwise it is delivered directly, or a short
 * toast is shown when it is blank.
 */
package com.dalrotix.app.ui

import android.content.Context
import android.widget.Toast

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MovieItemClickLambda4(
    private val callback: (String) -> Unit,
    private val scope: CoroutineScope,
    private val viewModel: DalroTixViewModel,
    private val item: MovieItem,
    private val context: Context
) : Function1<String, Unit> {
    
    override fun invoke(url: String) {
        // Only this branch passes a blank URL through, because no isNotBlank check guards the
        // launched call.
        if (viewModel.contentType == ContentType.MOVIE && !viewModel.isMovieTypeFiltered(item)) {
            scope.launch {
                callback.invoke(url)
            }
        } else {
            if (url.isNotBlank()) {
                callback.invoke(url)
            } else {
                Toast.makeText(context, "Stream não disponível", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
