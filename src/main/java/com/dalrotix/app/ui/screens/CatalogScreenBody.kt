/*
 * Builds the catalog screen in Compose: a top bar with the add-on button, a search field and
 * catalog chips, and below it a body that shows a spinner, an error card or a poster grid
 * depending on CatalogUiState. CatalogScreenBody holds the shared focus requesters, state holders
 * and callbacks, and passes them to CatalogScreenTopBar and CatalogScreenContent. The screen keeps
 * no text of its own: query edits go to CatalogViewModel, and the field and the grid filter both
 * read them back from searchQuery. D-pad focus moves from the add-on button to the search field,
 * and from there to the chips, the first grid card or the retry button, depending on the state
 * read at key time. The showConfigDialog flag is shared: the top bar sets it and CatalogScreenBody
 * shows AddonConfigDialog while it is true.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.theme.darkBackground
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.rememberStremioTrailingPadding
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Top bar of the catalog: title, add-on button, search field and catalog chips. Stateless: all
 * state, the view model and the focus requesters come from the caller. This
 * composable only reads them, writes showConfigDialog, and forwards query edits to the view model.
 */
@Composable
internal fun CatalogScreenTopBar(
    uiState: State<CatalogUiState>,
    viewModel: CatalogViewModel,
    searchQuery: State<String>,
    firstChipRequester: FocusRequester,
    firstGridCardRequester: FocusRequester,
    retryButtonRequester: FocusRequester,
    effectiveEntryRequester: FocusRequester,
    addonButtonRequester: FocusRequester,
    showConfigDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkBackground)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // === 1. FILA SUPERIOR COMPACTA ===
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // Reading uiState.value here subscribes this part of the bar to state changes, so
                // the subtitle follows each switch between Loading, Error and Success.
                val state = uiState.value
                Text(
                    text = "Catálogo Stremio & JSON",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The manifest name is only reachable on Success; Loading and Error both show the
                // fixed label instead.
                Text(
                    text = if (state is CatalogUiState.Success) state.manifest.name else "Add-on Desacoplado",
                    color = orangePrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Pressing this button only raises the shared flag; CatalogScreenBody reacts to it by
            // composing the config dialog. effectiveEntryRequester is passed as the down target so
            // that D-pad Down from here can reach the search field.
            Button(
                onClick = { showConfigDialog.value = true },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E2333)),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                modifier = Modifier.tvDpadFocusable(
                    shape = RoundedCornerShape(10.dp),
                    1.06f,
                    downFocusRequester = effectiveEntryRequester,
                    focusRequester = addonButtonRequester,
                )
            ) {
                Icon(
                    imageVector = Icons.Rounded.Settings,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = "Add-on", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // Fixed gap that separates the title row from the search field.
        Spacer(modifier = Modifier.height(10.dp))

        // This snapshot is taken at composition, so both the key handler and onSearch see the
        // Success data of the last composition, or null when the state was Loading or Error.
        val uiSnapshotForSearch = uiState.value as? CatalogUiState.Success
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { newValue -> viewModel.updateSearchQuery(newValue) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .focusRequester(effectiveEntryRequester)
                .onPreviewKeyEvent { event ->
                    catalogSearchKeyEvent(
                        event = event,
                        successState = uiSnapshotForSearch,
                        firstChipRequester = firstChipRequester,
                        retryButtonRequester = retryButtonRequester,
                        firstGridCardRequester = firstGridCardRequester,
                        uiState = uiState,
                    )
                },
            placeholder = { Text("Buscar contenido...", fontSize = 14.sp, color = Color.Gray) },
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = "Buscar", tint = Color.Gray, modifier = Modifier.size(20.dp)) },
            trailingIcon = {
                val query = searchQuery.value
                if (query.isNotEmpty()) {
                    // The clear button exists only while the query is non-empty. It resets the
                    // query through the view model, the same path that typing uses.
                    IconButton(onClick = { viewModel.updateSearchQuery("") }, modifier = Modifier.size(18.dp)) {
                        Icon(Icons.Rounded.Close, contentDescription = "Limpiar", tint = Color.Gray, modifier = Modifier.size(14.dp))
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search,
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    runCatching {
                        // The IME Search action mirrors the Down key, except that it has no Error
                        // branch. Without chips it targets the first grid card. The runCatching
                        // lets a failed requestFocus, such as one on a requester not attached to
                        // any node, end silently instead of throwing from the keyboard callback.
                        if (uiSnapshotForSearch?.availableCatalogs?.isNotEmpty() == true) {
                            firstChipRequester.requestFocus()
                        } else {
                            firstGridCardRequester.requestFocus()
                        }
                    }
                },
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color(0xFF13151F),
                unfocusedContainerColor = Color(0xFF13151F),
                focusedBorderColor = orangePrimary,
                unfocusedBorderColor = Color(0x22FFFFFF),
            )
        )

        // The chip row is composed under the same condition as the first branch of
        // catalogSearchKeyEvent, so firstChipRequester is only chosen as a target when chips
        // exist.
        val stateForChips = uiState.value
        if (stateForChips is CatalogUiState.Success && stateForChips.availableCatalogs.isNotEmpty()) {
            Spacer(modifier = Modifier.height(10.dp))
            // The end padding of the chip row comes from rememberStremioTrailingPadding with
            // false, while the grid below calls it with true.
            val chipEndPadding = rememberStremioTrailingPadding(false)
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(end = chipEndPadding),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A CatalogChipItem is built for each index and invoked at once with the
                // LazyItemScope and the index. Every chip therefore gets the whole success state
                // and the shared requesters, and picks its own catalog by index.
                items(stateForChips.availableCatalogs.size) { index ->
                    CatalogChipItem(
                        successState = stateForChips,
                        firstChipRequester = firstChipRequester,
                        effectiveEntryRequester = effectiveEntryRequester,
                        firstGridCardRequester = firstGridCardRequester,
                        viewModel = viewModel,
                    )(this, index)
                }
            }
        }
    }
}

/**
 * Down from the search field goes to the catalog chips when there are any, else to the first card
 * of the grid, or to the retry button when loading failed.
 */
internal fun catalogSearchKeyEvent(
    event: KeyEvent,
    successState: CatalogUiState.Success?,
    firstChipRequester: FocusRequester,
    retryButtonRequester: FocusRequester,
    firstGridCardRequester: FocusRequester,
    uiState: State<CatalogUiState>,
): Boolean {
    // Only the key-down phase of Down is handled. Key-up events and every other key return false
    // and reach the text field as usual.
    if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionDown) return false
    // Branch order sets priority: chips come first, then the grid when loaded, then retry on
    // error; Loading returns false and leaves focus alone. For example, Success with no catalogs
    // and 20 items gives firstGridCardRequester. The first branch reads the snapshot passed in,
    // while the other two read uiState live.
    val target = when {
        successState?.availableCatalogs?.isNotEmpty() == true -> firstChipRequester
        uiState.value is CatalogUiState.Success -> firstGridCardRequester
        uiState.value is CatalogUiState.Error -> retryButtonRequester
        else -> return false
    }
    // The event counts as consumed only when requestFocus did not throw. On an exception the
    // result is false and the key passes through to the field.
    return runCatching { target.requestFocus() }.isSuccess
}

/**
 * Holds everything one catalog screen needs, so a caller builds it once with its requesters, state
 * holders and navigation callbacks and then calls it like a composable.
 */
class CatalogScreenBody(
    private val effectiveEntryRequester: FocusRequester,
    private val addonButtonRequester: FocusRequester,
    private val uiState: State<CatalogUiState>,
    private val showConfigDialog: MutableState<Boolean>,
    private val searchQuery: State<String>,
    private val firstChipRequester: FocusRequester,
    private val firstGridCardRequester: FocusRequester,
    private val retryButtonRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val activeAddonUrl: State<String>
) {
    @Composable
    operator fun invoke() {
        Scaffold(
            topBar = {
                CatalogScreenTopBar(
                    effectiveEntryRequester = effectiveEntryRequester,
                    addonButtonRequester = addonButtonRequester,
                    uiState = uiState,
                    showConfigDialog = showConfigDialog,
                    searchQuery = searchQuery,
                    firstChipRequester = firstChipRequester,
                    firstGridCardRequester = firstGridCardRequester,
                    retryButtonRequester = retryButtonRequester,
                    viewModel = viewModel
                )
            },
            containerColor = darkBackground
        ) {
                // The Scaffold padding is handed to the content so that the grid starts below the
                // top bar rather than under it.
                padding ->
            CatalogScreenContent(
                uiState,
                retryButtonRequester,
                viewModel,
                searchQuery,
                firstGridCardRequester,
                onOpenSeries,
                onOpenMovie
            )(padding)
        }
        // Reading the flag here recomposes the body whenever the top bar button or a dialog
        // callback changes it.
        if (showConfigDialog.value) {
            // The dialog opens with the add-on URL that is active at the time it is composed.
            val configUrl = activeAddonUrl.value
            // remember with no keys keeps the same dismiss lambda across recompositions; all it
            // does is lower the shared flag.
            val onDismiss = remember {
                { showConfigDialog.value = false
                }
            }
            // Save closes the dialog first and then hands the new URL to the view model. This
            // lambda is rebuilt on every recomposition, unlike onDismiss.
            val onSave = { newUrl: String ->
                showConfigDialog.value = false
                viewModel.setAddonUrl(newUrl)
            }
            AddonConfigDialog(
                currentUrl = configUrl,
                onDismiss = onDismiss,
                onSave = onSave
            )
        }
    }
}

/** Body under the top bar: spinner while loading, the error card with retry, or the filtered poster grid. */
class CatalogScreenContent(
    private val uiState: State<CatalogUiState>,
    private val retryButtonRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
    private val searchQuery: State<String>,
    private val firstGridCardRequester: FocusRequester,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            // Binding the state with val lets each branch use its smart-cast subtype, such as the
            // Error data for the card or the item list on Success.
            when (val state = uiState.value) {
                is CatalogUiState.Loading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = OrangePrimary)
                            Spacer(Modifier.height(14.dp))
                            Text(
                                "Carregando cat\u00e1logo Stremio...",
                                color = Color.Gray,
                                fontSize = 13.5.sp
                            )
                        }
                    }
                }
                is CatalogUiState.Error -> {
                    Box(
                        Modifier.fillMaxSize().padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = CardBackground),
                            border = BorderStroke(1.dp, Color(0x33FF6600))
                        ) {
                            // CatalogErrorContent is built with the error state, the retry
                            // requester and the view model, then invoked with the Card's
                            // ColumnScope. Its retry button is what retryButtonRequester targets
                            // from the search field.
                            CatalogErrorContent(state, retryButtonRequester, viewModel)(this)
                        }
                    }
                }
                is CatalogUiState.Success -> {
                    // Matches the query against item names and genres, case-insensitively
                    val filtered = remember(state.items, searchQuery.value) {
                        // Keyed on the item list and the query, the filter reruns only when either
                        // of them changes. A blank query returns the list itself. Otherwise the
                        // query is trimmed and lowercased, so "  Drama " becomes "drama" and
                        // matches the name "Dramatic" or the genre "Drama". Items whose genres are
                        // null are matched on their name alone.
                        if (searchQuery.value.isBlank()) {
                            state.items
                        } else {
                            val query = searchQuery.value.trim().lowercase()
                            state.items.filter { item ->
                                item.name.lowercase().contains(query) ||
                                    item.genres?.any { it.lowercase().contains(query) } == true
                            }
                        }
                    }
                    // An empty result gets one of two messages: with a non-blank query it quotes
                    // the raw query, and otherwise it reports an empty catalog.
                    if (filtered.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                if (searchQuery.value.isNotBlank()) {
                                    "Nenhum resultado para \"${searchQuery.value}\""
                                } else {
                                    "Nenhum item neste cat\u00e1logo."
                                },
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                        }
                    } else {
                        // The value from rememberStremioTrailingPadding with true becomes the
                        // bottom padding of the grid; the other three sides stay at 12dp.
                        val trailing = rememberStremioTrailingPadding(true)
                        // Adaptive(130.dp) fits as many columns of at least 130dp as the width
                        // allows. On a 600dp width, 24dp goes to side padding, leaving 576dp; (576
                        // + 10) / (130 + 10) is about 4.18, so the grid has 4 columns.
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(130.dp),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, trailing),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Item keys are the ids from catalogGridKey, so every id in the
                            // filtered list has to be unique, because a lazy grid rejects
                            // duplicate keys. Each cell builds a CatalogGridItems holder with the
                            // whole filtered list and invokes it with the LazyGridItemScope and
                            // the index.
                            items(filtered.size, key = { index -> catalogGridKey(filtered, index) }) { index ->
                                CatalogGridItems(filtered, firstGridCardRequester, onOpenSeries, onOpenMovie)(this, index)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Key of a poster in the catalog grid: the item's id. */
internal fun catalogGridKey(items: List<StremioMetaItem>, index: Int): Any = items[index].id
