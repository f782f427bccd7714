/*
 * Shows the favourites as a vertical list, or a centred message when there are none.
 * FavoritesScreen remembers two things: a FocusRequester and the currently focused item. It passes
 * both, with the click and remove callbacks, through FavoritesListContentLambda, whose result runs
 * inside the LazyColumn's scope. favoritesListContent adds one row per item and keys rows through
 * FavoritesKeyLambda. Each row writes itself into the shared focusedItem when it gains focus, and
 * that state draws the orange border. The row's click and its bin button go through
 * FavoriteItemPlayAction and FavoriteItemRemoveAction, built around the caller's callbacks.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.ui.theme.OrangePrimary

/** The Favourites tab: one row per favourite; a click opens or plays it, the bin removes it. */
@Composable
fun FavoritesScreen(
    favorites: List<FavoriteItem>,
    onFavoriteClick: (FavoriteItem) -> Unit,
    onRemove: (FavoriteItem) -> Unit,
) {
    // Remembered for the screen's lifetime. favoritesListContent binds it only to the row at index
    // 0.
    val firstRequester = remember { FocusRequester() }
    // Null until some row gains focus. Nothing here sets it back to null, so the last focused row
    // keeps its border after focus leaves the list.
    val focusedItem = remember { mutableStateOf<FavoriteItem?>(null) }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 16.dp)) {
        Text("Favoritos", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // With an empty list only the message is composed. No LazyColumn and no rows exist, so
        // firstRequester is bound to no node.
        if (favorites.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Nenhum favorito ainda", color = Color(0xFF94A3B8), fontSize = 15.sp)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // FavoritesListContentLambda returns a function that is called at once with this
                // LazyColumn's scope as its receiver, so its rows are added to this list.
                FavoritesListContentLambda(favorites, firstRequester, onFavoriteClick, focusedItem, onRemove)(this)
            }
        }
    }
}

/** Rows of the favourites list; the first row holds [focusRequester], [focusedItem] follows focus. */
internal fun favoritesListContent(
    items: List<FavoriteItem>,
    focusRequester: FocusRequester,
    onPlayFavorite: (FavoriteItem) -> Unit,
    focusedItem: MutableState<FavoriteItem?>,
    onRemove: (FavoriteItem) -> Unit,
    scope: LazyListScope,
) {
    // keyOf runs for every row. The !! means a null key would throw a NullPointerException while
    // the list is built.
    val keyOf = FavoritesKeyLambda()
    scope.itemsIndexed(items, key = { index, item -> keyOf(index, item)!! }) { index, item ->
        val isFocused = focusedItem.value?.id == item.id
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF151A28))
                .border(2.dp, if (isFocused) OrangePrimary else Color.Transparent, RoundedCornerShape(10.dp))
                .then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier)
                .onFocusChanged { if (it.isFocused) focusedItem.value = item }
                .clickable(onClick = FavoriteItemPlayAction(onPlayFavorite, item))
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The poster slot has a fixed size of 54 by 80 dp, so every row lines up whatever the
            // image's own size.
            CachedCoilPoster(item.posterUrl, item.title, false, Modifier.width(54.dp).height(80.dp))
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(item.title, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    when (item.type) {
                        ContentType.MOVIE -> "Filme"
                        ContentType.SERIES -> "Série"
                        else -> "Canal"
                    } + " • " + item.category,
                    color = Color(0xFF94A3B8),
                    fontSize = 12.sp,
                )
            }
            // The bin is its own clickable inside the row. Tapping it runs the removal instead of
            // the row's play action.
            IconButton(onClick = FavoriteItemRemoveAction(onRemove, item)) {
                Icon(Icons.Default.Delete, contentDescription = "Remover", tint = Color.White)
            }
        }
    }
}

/** A favourite's list key: its id, unique in the table. */
internal fun favoritesItemKey(index: Int, item: FavoriteItem): Any = item.id
