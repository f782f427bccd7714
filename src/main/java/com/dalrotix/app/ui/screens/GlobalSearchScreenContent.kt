/*
 * Renders the global search screen as one column: a top bar with a back button and a search field,
 * a chip row for category filters, and then a body that is either a spinner, a hint, a no-results
 * message or a grid of results in sections. The caller supplies all lists, flags and focus
 * requesters. This composable keeps no state of its own, but it writes to the caller's
 * `pendingJumpToResults` and `activeCategoryFilter`. D-pad movement is wired through
 * `FocusRequester` links: back button, search field and clear button run left to right, the top
 * bar goes down through `jumpDownFromSearchBar`, and filter chips go down to
 * `firstResultRequester`.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.tvDpadFocusable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the global search screen: top bar with search field, optional
// category filter row, and the results grid (movies, series, live channels).
@Composable
internal fun GlobalSearchScreenContent(
    horizontalScreenPadding: Dp,
    isTvMode: MutableState<Boolean>,
    isSearching: Boolean,
    showFilterRow: Boolean,
    searchMovies: List<MovieItem>,
    searchSeries: List<SeriesItem>,
    searchChannels: List<LiveChannel>,
    query: String,
    hasAnyResults: Boolean,
    visibleMovies: List<MovieItem>,
    visibleSeries: List<SeriesItem>,
    visibleChannels: List<LiveChannel>,
    gridColumns: Int,
    trailingBottomPadding: Dp,
    resultsGridState: LazyGridState,
    onClose: () -> Unit,
    backButtonRequester: FocusRequester,
    topBarDownRequester: FocusRequester?,
    searchFieldRequester: FocusRequester,
    jumpDownFromSearchBar: () -> Boolean,
    jumpToFirstResult: () -> Boolean,
    onQueryChange: (String) -> Unit,
    pendingJumpToResults: MutableState<Boolean>,
    clearButtonRequester: FocusRequester,
    placeholderText: String,
    filterAllRequester: FocusRequester,
    filterMoviesRequester: FocusRequester,
    filterSeriesRequester: FocusRequester,
    filterChannelsRequester: FocusRequester,
    hasVisibleResults: Boolean,
    firstResultRequester: FocusRequester,
    activeCategoryFilter: MutableState<String>,
    coroutineScope: CoroutineScope,
    emptyText: String,
    firstRowUpRequester: FocusRequester,
    onOpenMovieDetails: (MovieItem) -> Unit,
    onOpenSeriesDetails: (SeriesItem) -> Unit,
    onPlayChannel: (LiveChannel) -> Unit,
) {
    // `statusBarsPadding` comes before `padding`, so the screen padding is added below the
    // status-bar inset. The top gap is 8dp in TV mode and 12dp otherwise.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(
                start = horizontalScreenPadding,
                top = if (isTvMode.value) 8.dp else 12.dp,
                end = horizontalScreenPadding
            )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button is the left end of the top bar's focus chain. Right leads to the
            // search field, and Down leads to `topBarDownRequester`, with `jumpDownFromSearchBar`
            // passed as the Down handler.
            IconButton(
                onClick = onClose,
                modifier = Modifier.tvDpadFocusable(
                    shape = CircleShape,
                    scaleOnFocus = 1.08f,
                    focusRequester = backButtonRequester,
                    downFocusRequester = topBarDownRequester,
                    rightFocusRequester = searchFieldRequester,
                    onDownPressed = { jumpDownFromSearchBar() }
                )
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null
                )
            }

            Spacer(Modifier.width(4.dp))

            // Every edit clears `pendingJumpToResults` before forwarding the text, so a jump armed
            // by an earlier Search action is cancelled as soon as the user types again.
            OutlinedTextField(
                value = query,
                onValueChange = {
                    pendingJumpToResults.value = false
                    onQueryChange(it)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(searchFieldRequester)
                    .focusProperties {
                        // This block reads `query` and `topBarDownRequester` at the time it runs.
                        // Left always targets the back button, while Right targets the clear
                        // button only when that button is shown.
                        left = backButtonRequester
                        // The clear button only exists while there is text to clear.
                        if (query.isNotEmpty()) {
                            right = clearButtonRequester
                        }
                        // When `topBarDownRequester` is null, Down is left unset and the default
                        // focus search decides where it goes.
                        if (topBarDownRequester != null) {
                            down = topBarDownRequester
                        }
                    }
                    .onPreviewKeyEvent { event ->
                        if (isTvMode.value &&
                            event.type == KeyEventType.KeyDown &&
                            event.key == Key.DirectionDown
                        ) {
                            // In TV mode a Down key-down is caught in the preview phase, before
                            // the text field sees it. Returning the jump's result consumes the
                            // event only when the jump reports success; otherwise the field
                            // handles Down as usual.
                            jumpDownFromSearchBar()
                        } else {
                            // Other keys, key-ups and every key outside TV mode are passed through
                            // untouched.
                            false
                        }
                    },
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color(0xFF121521),
                    unfocusedContainerColor = Color(0xFF10131D),
                    focusedBorderColor = OrangePrimary,
                    unfocusedBorderColor = Color.White.copy(alpha = 0.16f)
                ),
                placeholder = { Text(placeholderText) },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // The clear action cancels any pending jump and empties the query. It then
                        // moves focus back to the search field, because this button is composed
                        // only while the query is non-empty and disappears after clearing.
                        IconButton(
                            onClick = {
                                pendingJumpToResults.value = false
                                onQueryChange("")
                                searchFieldRequester.requestFocus()
                            },
                            modifier = Modifier.tvDpadFocusable(
                                shape = CircleShape,
                                scaleOnFocus = 1.08f,
                                focusRequester = clearButtonRequester,
                                downFocusRequester = topBarDownRequester,
                                onDownPressed = { jumpDownFromSearchBar() }
                            )
                        ) {
                            // The close icon is slightly larger in TV mode (22dp against 20dp).
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                                modifier = Modifier.size(if (isTvMode.value) 22.dp else 20.dp)
                            )
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        // If there is nothing to focus yet, jump once results arrive.
                        if (!jumpToFirstResult() && query.isNotBlank()) {
                            // The flag is armed only when `jumpToFirstResult` returns false and
                            // the query has non-blank text. A successful jump or a blank query
                            // leaves it unchanged. This composable only writes the flag and never
                            // reads it.
                            pendingJumpToResults.value = true
                        }
                    }
                ),
                singleLine = true
            )
        }

        // The filter row is hidden while a search runs, and also whenever `showFilterRow` is
        // false, whatever the result counts.
        if (!isSearching && showFilterRow) {
            Spacer(Modifier.height(if (isTvMode.value) 12.dp else 10.dp))

            val totalCount = searchMovies.size + searchSeries.size + searchChannels.size
            val filterOptions = buildList {
                // Each triple holds the key stored in `activeCategoryFilter`, the chip label and
                // the chip's focus requester. "ALL" is always the first chip; the others appear
                // only when their list is non-empty.
                add(Triple("ALL", "Todos ($totalCount)", filterAllRequester))
                if (searchMovies.isNotEmpty()) {
                    add(Triple("MOVIE", "Filmes (${searchMovies.size})", filterMoviesRequester))
                }
                if (searchSeries.isNotEmpty()) {
                    add(Triple("SERIES", "Séries (${searchSeries.size})", filterSeriesRequester))
                }
                if (searchChannels.isNotEmpty()) {
                    add(Triple("CHANNEL", "Ao Vivo (${searchChannels.size})", filterChannelsRequester))
                }
            }

            // The row scrolls sideways, so every chip stays reachable when the labels are wider
            // than the screen.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chips are keyed by filter key, so each chip keeps its identity as others appear
                // or disappear between searches.
                itemsIndexed(filterOptions, key = { _, opt -> opt.first }) { _, opt ->
                    val (filterKey, label, requester) = opt
                    // A chip counts as selected when its key equals the active filter. Its Down
                    // target is the first result only if visible results exist, and null
                    // otherwise. A click stores the key and then scrolls the results grid back to
                    // item 0 in a coroutine, because `scrollToItem` suspends.
                    SearchFilterChip(
                        label = label,
                        selected = activeCategoryFilter.value == filterKey,
                        focusRequester = requester,
                        downRequester = if (hasVisibleResults) firstResultRequester else null,
                        onClick = {
                            activeCategoryFilter.value = filterKey
                            coroutineScope.launch { resultsGridState.scrollToItem(0) }
                        },
                        tvMode = isTvMode.value
                    )
                }
            }
        }

        // This gap is always present, so the body keeps the same offset whether or not the filter
        // row is shown.
        Spacer(Modifier.height(if (isTvMode.value) 12.dp else 10.dp))

        // The branches are tested in order, so a running search shows the spinner even when the
        // query is blank or earlier results exist.
        if (isSearching) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = OrangePrimary)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Buscando no TMDB...",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
            }
        } else if (query.isBlank()) {
            // A blank query, including whitespace only, shows the search icon and `emptyText` even
            // if the result lists still hold items from an earlier search.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(if (isTvMode.value) 56.dp else 48.dp),
                        tint = Color.White.copy(alpha = 0.25f)
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        emptyText,
                        color = Color(0xFF94A3B8),
                        fontSize = if (isTvMode.value) 15.sp else 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else if (!hasAnyResults) {
            // This branch is decided by `hasAnyResults` alone. The current query is quoted back in
            // the message.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "Nenhum resultado encontrado para \"$query\".",
                    color = Color(0xFF94A3B8),
                    fontSize = if (isTvMode.value) 15.sp else 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // Only the first visible section hosts the first-result focus target.
            val moviesFirst = visibleMovies.isNotEmpty()
            // At most one of the three flags is true, chosen in the order movies, series,
            // channels. For example, no movies, 2 series and 4 channels give `seriesFirst = true`
            // and `channelsFirst = false`.
            val seriesFirst = !moviesFirst && visibleSeries.isNotEmpty()
            val channelsFirst = !moviesFirst && !seriesFirst && visibleChannels.isNotEmpty()

            // The grid uses a fixed column count, and `weight(1f)` makes it fill the height left
            // below the top bar and filter row. `trailingBottomPadding` is added after the last
            // row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(gridColumns),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = resultsGridState,
                contentPadding = PaddingValues(
                    top = if (isTvMode.value) 6.dp else 4.dp,
                    bottom = trailingBottomPadding
                ),
                verticalArrangement = Arrangement.spacedBy(if (isTvMode.value) 16.dp else 14.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTvMode.value) 14.dp else 10.dp)
            ) {
                if (visibleMovies.isNotEmpty()) {
                    // The header spans the whole line, so the section's cards start at column 0 of
                    // a new line. Their in-section indices 0 to `gridColumns - 1` then form the
                    // section's first visual row.
                    item(key = "search_header_movies", span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            text = "Filmes (${visibleMovies.size})",
                            color = Color.White,
                            fontSize = if (isTvMode.value) 18.sp else 16.sp
                        )
                    }
                    // Keys carry a section prefix, so a movie and a series with the same id do not
                    // clash. Two items with the same id in one list would repeat a key, which
                    // Compose lazy grids reject. The card factory takes the whole list, the
                    // first-section flag, the column count, both requesters and the callback, and
                    // the function it returns is run with this item scope and the item's index.
                    itemsIndexed(
                        visibleMovies,
                        key = { _, movie -> "search_movie_${movie.id}" }
                    ) { index, movie ->
                        GlobalSearchMovieCard(visibleMovies, moviesFirst, gridColumns, firstResultRequester, firstRowUpRequester, onOpenMovieDetails)(this, index)
                    }
                }
                if (visibleSeries.isNotEmpty()) {
                    item(key = "search_header_series", span = { GridItemSpan(maxLineSpan) }) {
                        // The series header gets an 8dp top gap only when a movies section sits
                        // above it.
                        Text(
                            text = "Séries (${visibleSeries.size})",
                            color = Color.White,
                            fontSize = if (isTvMode.value) 18.sp else 16.sp,
                            modifier = Modifier.padding(top = if (visibleMovies.isNotEmpty()) 8.dp else 0.dp)
                        )
                    }
                    // Series keys use the "search_series_" prefix, and cards are built the same
                    // way as movies, using `seriesFirst` and `onOpenSeriesDetails`.
                    itemsIndexed(
                        visibleSeries,
                        key = { _, series -> "search_series_${series.id}" }
                    ) { index, series ->
                        GlobalSearchSeriesCard(visibleSeries, seriesFirst, gridColumns, firstResultRequester, firstRowUpRequester, onOpenSeriesDetails)(this, index)
                    }
                }
                if (visibleChannels.isNotEmpty()) {
                    item(key = "search_header_channels", span = { GridItemSpan(maxLineSpan) }) {
                        // The live header gets its 8dp gap when either a movies or a series
                        // section comes before it.
                        Text(
                            text = "Ao Vivo (${visibleChannels.size})",
                            color = Color.White,
                            fontSize = if (isTvMode.value) 18.sp else 16.sp,
                            modifier = Modifier.padding(
                                top = if (visibleMovies.isNotEmpty() || visibleSeries.isNotEmpty()) 8.dp else 0.dp
                            )
                        )
                    }
                    // Channel cards follow the same pattern with `channelsFirst`, and selecting
                    // one calls `onPlayChannel` instead of opening a details page.
                    itemsIndexed(
                        visibleChannels,
                        key = { _, channel -> "search_channel_${channel.id}" }
                    ) { index, channel ->
                        GlobalSearchChannelCard(visibleChannels, channelsFirst, gridColumns, firstResultRequester, firstRowUpRequester, onPlayChannel)(this, index)
                    }
                }
            }
        }
    }
}
