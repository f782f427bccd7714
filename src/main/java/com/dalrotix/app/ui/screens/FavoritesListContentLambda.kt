/*
 * Holds the favorites list, the focus requester, the play and remove callbacks and the nullable
 * favorite state. On each call it passes them, with the given LazyListScope last, to
 * favoritesListContent.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.FavoriteItem

class FavoritesListContentLambda(
    private val items: List<FavoriteItem>,
    private val focusRequester: FocusRequester,
    private val onPlayFavorite: (FavoriteItem) -> Unit,
    private val state: MutableState<FavoriteItem?>,
    private val onRemove: (FavoriteItem) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        favoritesListContent(items, focusRequester, onPlayFavorite, state, onRemove, scope)
    }
}
