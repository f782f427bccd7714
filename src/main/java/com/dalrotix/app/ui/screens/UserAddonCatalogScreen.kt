/*
 * Draws the UI for one UserAddonCatalogBundle in two places: a horizontal home row and a
 * full-screen catalog browser. The home row puts a cover card at slot 0 and the bundle's preview
 * items after it. Tapping the cover or the header opens the full page. The full page keeps its
 * selection, query, items and paging flags in remembered state keyed by playlistId. Three effects
 * drive that state: a search debounce, a first-page fetch that reruns when the catalog, genre or
 * debounced query changes, and a load-more fetch triggered by scrolling. Every poster click goes
 * through UserAddonCatalogRepository.isMovieMeta, which picks either the movie or the series
 * conversion before handing the result to the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvDpadFocusable
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.delay

/**
 * Wraps the inputs for one horizontal addon row, so calling an instance draws a cover card at
 * index 0 followed by the bundle's preview items. listState and isDpadMode belong to the caller
 * and are only read here, so scroll position and mode are controlled from outside.
 */
private class UserAddonHomeCarouselRowContent(
    private val listState: LazyListState,
    private val isDpadMode: MutableState<Boolean>,
    private val bundle: UserAddonCatalogBundle,
    private val cardWidth: Dp,
    private val onOpenAddonPage: (UserAddonCatalogBundle) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
) {
    /**
     * Declared as the invoke operator, so an instance is called like a composable function, for
     * example content().
     */
    @Composable
    operator fun invoke() {
        val contentPad = 16.dp
        // Reads the MutableState value during composition, so switching D-pad mode recomposes the
        // row with the wider 12dp gap instead of 10dp.
        val cardGap = (if (isDpadMode.value) 12.dp else 10.dp)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = contentPad, vertical = 4.dp),
            reverseLayout = false,
            horizontalArrangement = Arrangement.spacedBy(cardGap)
        ) {
            // The cover's key has its own prefix, so it can never clash with a poster key in the
            // same LazyRow, where every key must be unique.
            item(key = "addon_full_catalog_${bundle.playlistId}") {
                UserAddonCoverEntryCard(
                    bundle = bundle,
                    width = cardWidth,
                    index = 0,
                    onClick = { onOpenAddonPage(bundle) }
                )
            }
            // Poster keys join playlistId, meta id and pool index, so two entries sharing an id
            // stay distinct. For example, id "x" at positions 3 and 7 gives two different keys.
            // The shared contentType lets the row reuse poster compositions when scrolling.
            itemsIndexed(
                bundle.initialItems,
                key = { poolIdx, meta -> "addon_item_${bundle.playlistId}_${meta.id}_$poolIdx" },
                contentType = { _, _ -> "user_addon_poster" }
            ) { poolIdx, meta ->
                val tvWindow = LocalTvHorizontalCardWindow.current
                // Adds one because the cover card takes row slot 0: preview item 0 sits in slot 1.
                // This shifted index is passed both to the visibility-window check and to the card
                // as its carouselItemIndex.
                val inRow = poolIdx + 1
                // In D-pad mode, cards far from the visible window skip the backdrop image.
                val tvDeferBackdrop = isDpadMode.value && tvWindow != null && !tvWindow.isIndexNearVisible(inRow)
                // When the backdrop is deferred, showPoster is false, so the card draws its name
                // placeholder instead of loading an image.
                UserAddonPosterCard(
                    item = meta,
                    width = cardWidth,
                    index = inRow,
                    showPoster = !tvDeferBackdrop,
                    onClick = {
                        if (UserAddonCatalogRepository.isMovieMeta(meta)) {
                            // The bundle's URL, name and playlistId go along with each converted
                            // item, so the detail screen knows which addon the item came from.
                            onOpenMovie(UserAddonCatalogRepository.convertMetaToMovieItem(meta, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                        } else {
                            onOpenSeries(UserAddonCatalogRepository.convertMetaToSeriesItem(meta, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                        }
                    }
                )
            }
        }
    }
}

/**
 * Public home-screen row: a category header, then a LazyRow wrapped in StremioTvFixedSlotProvider.
 * Card width is chosen once per composition from the input mode and the screen width.
 */
@Composable
fun UserAddonHomeCarouselRow(
    bundle: UserAddonCatalogBundle,
    onOpenAddonPage: (UserAddonCatalogBundle) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit
) {
    // isDpadModeActive returns a state object, and every .value read below ties this composable's
    // layout to the current mode.
    val dpadModeActive = TvUiUtils.isDpadModeActive()
    val listState = rememberLazyListState()
    val configuration = LocalConfiguration.current
    // A phone counts as compact only in touch mode below 600dp; D-pad mode never counts as
    // compact. For example, a 411dp phone gets 114dp cards, an 800dp tablet gets 128dp, and any
    // D-pad screen gets 136dp.
    val isCompactPhone = !dpadModeActive.value && configuration.screenWidthDp < 600
    val previewCardWidth = if (dpadModeActive.value) {
        136.dp
    } else if (isCompactPhone) {
        114.dp
    } else {
        128.dp
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (dpadModeActive.value) 2.dp else 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clicking the header opens the same addon page as the cover card.
        CategoryCarouselHeader(
            bundle.addonName,
            { onOpenAddonPage(bundle) }
        )
        // The provider receives the same listState that the LazyRow below uses, so both work
        // against one scroll position.
        StremioTvFixedSlotProvider(
            0f,
            16.dp,
            listState,
            false,
            false
        ) {
            // Uses a fixed 12dp gap in both modes, unlike the mode-dependent gap in the class
            // above.
            LazyRow(
                state = listState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(
                    horizontal = 16.dp,
                    vertical = if (dpadModeActive.value) 2.dp else 4.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The cover's key prefix differs from the poster keys, keeping every key in this
                // row unique.
                item(key = "addon-home-cover-${bundle.playlistId}") {
                    UserAddonCoverEntryCard(
                        bundle = bundle,
                        width = previewCardWidth,
                        index = 0,
                        onClick = { onOpenAddonPage(bundle) }
                    )
                }
                // These keys use only playlistId and list position, so they stay unique even when
                // meta ids repeat. An item that changes position gets a new key. Poster slots are
                // numbered from 1 because the cover holds 0.
                itemsIndexed(
                    items = bundle.initialItems,
                    key = { index, _ -> "addon-home-poster-${bundle.playlistId}-$index" }
                ) { index, item ->
                    UserAddonPosterCard(
                        item = item,
                        width = previewCardWidth,
                        index = index + 1,
                        showPoster = true,
                        onClick = {
                            if (UserAddonCatalogRepository.isMovieMeta(item)) {
                                // Routing depends on isMovieMeta: movie metas open as MovieItem
                                // and everything else opens as SeriesItem.
                                onOpenMovie(UserAddonCatalogRepository.convertMetaToMovieItem(item, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                            } else {
                                onOpenSeries(UserAddonCatalogRepository.convertMetaToSeriesItem(item, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * A poster-sized card that opens the full addon page. It shows the addon logo or a fallback icon,
 * a title, the catalog count and an "Explorar" pill. The focus flag drives its border, pill and
 * caption colours.
 */
@Composable
private fun UserAddonCoverEntryCard(
    bundle: UserAddonCatalogBundle,
    width: androidx.compose.ui.unit.Dp,
    index: Int,
    onClick: () -> Unit
) {
    val dpadModeActive = TvUiUtils.isDpadModeActive()
    // Set only by tvFocusable's onFocusChange callback. Read by the border, the pill background
    // and the caption colour.
    val isFocused = remember { mutableStateOf(false) }
    val cardShape = RoundedCornerShape(if (dpadModeActive.value) 10.dp else 12.dp)
    // Uses the singular label only for exactly one catalog. Zero or several catalogs take the
    // plural form, for example "3 catálogos".
    val coverCountLabel = if (bundle.catalogs.size == 1) {
        "1 catálogo"
    } else {
        "${bundle.catalogs.size} catálogos"
    }
    val context = LocalContext.current
    // Keyed on addonLogo, so a different logo URL resets the error flag and gets its own load
    // attempt. A failure for one URL keeps the fallback icon until the URL changes.
    val iconLoadError = remember(bundle.addonLogo) { mutableStateOf(false) }
    Column(
        modifier = Modifier.width(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Modifier order matters here: the gradient and border are drawn at full size inside the
        // clip, and the final 10dp padding insets only the content column.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.67f)
                .tvFocusable(
                    shape = cardShape,
                    scaleOnFocus = if (dpadModeActive.value && TvUiUtils.isLowEndTvHardware().value) 1f else 1.05f,
                    borderWidth = if (dpadModeActive.value) 2.5.dp else 0.dp,
                    carouselItemIndex = index,
                    onFocusChange = { isFocused.value = it }
                )
                .clip(cardShape)
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color(0xFF2B170A),
                            Color(0xFF15171F),
                            Color(0xFF0C0E14)
                        )
                    )
                )
                .border(
                    width = if (isFocused.value) 2.dp else 1.dp,
                    color = if (isFocused.value) OrangePrimary else OrangePrimary.copy(alpha = 0.45f),
                    shape = cardShape
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
                .padding(10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(if (dpadModeActive.value) 48.dp else 42.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.08f))
                        .border(1.dp, OrangePrimary.copy(alpha = 0.35f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The logo loads only when the URL is non-blank and no earlier load of that
                    // URL has failed; otherwise the Extension icon is shown.
                    if (!bundle.addonLogo.isNullOrBlank() && !iconLoadError.value) {
                        // The request is remembered per logo URL and context, so recomposing does
                        // not build a new ImageRequest. The decode is capped at 128x128 pixels,
                        // memory and disk caching are on, and crossfade is off.
                        val iconRequest = remember(bundle.addonLogo, context) {
                            ImageRequest.Builder(context)
                                .data(bundle.addonLogo)
                                .size(128, 128)
                                .crossfade(false)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build()
                        }
                        // onError sets the flag, and the next composition replaces this image with
                        // the fallback icon.
                        AsyncImage(
                            model = iconRequest,
                            contentDescription = bundle.addonName,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            contentScale = ContentScale.Fit,
                            onError = {
                                iconLoadError.value = true
                            }
                        )
                    } else {
                        Icon(
                            Icons.Default.Extension,
                            contentDescription = null,
                            tint = OrangePrimary,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The title may wrap to three centred lines and is ellipsized after that.
                    Text(
                        text = "Catálogo ${bundle.addonName} completo",
                        color = Color.White,
                        fontSize = if (dpadModeActive.value) 12.5.sp else 11.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        lineHeight = if (dpadModeActive.value) 15.5.sp else 14.5.sp
                    )
                    Text(
                        text = coverCountLabel,
                        color = Color(0xFFB8C0D0),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The pill turns solid orange while the card has focus and uses a faint orange
                // tint otherwise.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (isFocused.value) OrangePrimary else OrangePrimary.copy(alpha = 0.22f))
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = "Explorar",
                        color = Color.White,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(5.dp))
        // Caption under the card. It turns orange on focus, following the same isFocused flag as
        // the border.
        Text(
            text = "Catálogo completo",
            color = if (isFocused.value) OrangePrimary else Color(0xFFD6DBE4),
            fontSize = if (dpadModeActive.value) 12.sp else 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Draws one preview item in the home row. When showPoster is false or the poster URL is blank, a
 * centred name placeholder replaces the image. A year badge appears when a year can be derived.
 */
@Composable
private fun UserAddonPosterCard(
    item: StremioMetaItem,
    width: Dp,
    index: Int,
    showPoster: Boolean,
    onClick: () -> Unit
) {
    val dpadModeActive = TvUiUtils.isDpadModeActive()
    val isFocused = remember { mutableStateOf(false) }
    val cardShape = RoundedCornerShape(if (dpadModeActive.value) 8.dp else 10.dp)
    // Prefers year and falls back to releaseInfo, keeping the first four characters of either. For
    // example, releaseInfo "2019-2021" gives "2019". An empty, non-null year does not fall back,
    // because ?: only catches null; the blank result then hides the badge.
    val year = item.year?.take(4) ?: item.releaseInfo?.take(4)
    Column(
        modifier = Modifier.width(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.67f)
                .tvFocusable(
                    shape = cardShape,
                    scaleOnFocus = if (dpadModeActive.value && TvUiUtils.isLowEndTvHardware().value) 1f else 1.05f,
                    borderWidth = if (dpadModeActive.value) 2.5.dp else 0.dp,
                    carouselItemIndex = index,
                    onFocusChange = { isFocused.value = it }
                )
                .clip(cardShape)
                .background(Color(0xFF14161D))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The third argument passes whether the item is not a movie, using the same
            // isMovieMeta test as the click routing.
            if (showPoster && !item.poster.isNullOrBlank()) {
                CachedCoilPoster(
                    item.poster,
                    item.name,
                    !UserAddonCatalogRepository.isMovieMeta(item),
                    Modifier.fillMaxSize()
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF181B24))
                        .padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item.name,
                        color = Color(0xFFA0AAB8),
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // The badge is drawn after the image inside the Box, so it sits on top of the poster
            // at the top-end corner.
            if (!year.isNullOrBlank()) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    color = Color.Black.copy(alpha = 0.72f),
                    shape = RoundedCornerShape(6.dp)
                ) {
                    Text(
                        text = year,
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(5.dp))

        // The caption switches to white and bold on focus, keeping a single line with an ellipsis.
        Text(
            text = item.name,
            color = if (isFocused.value) Color.White else Color(0xFFD6DBE4),
            fontWeight = if (isFocused.value) FontWeight.Bold else FontWeight.Medium,
            fontSize = if (dpadModeActive.value) 12.sp else 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Full-screen browser for one bundle. The header has back navigation and a title, followed by an
 * optional search field, catalog and genre chips, and then a spinner, a hint, an empty message or
 * a paged grid. A catalog, genre or debounced query change reruns the first-page effect, and
 * scrolling near the end appends pages.
 */
@Composable
fun UserAddonCatalogScreen(
    bundle: UserAddonCatalogBundle,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onBack: () -> Unit
) {
    // System back calls the same onBack as the arrow button.
    BackHandler(onBack = onBack)
    val dpadModeActive = TvUiUtils.isDpadModeActive()
    val configuration = LocalConfiguration.current
    // Worked cases: D-pad at 1000dp gives 6 columns and D-pad at 720dp gives 5. Touch at 900dp
    // gives 5, at 700dp gives 4, and at 400dp gives 3. The same count sets the load-more threshold
    // below.
    val gridColumns = when {
        dpadModeActive.value && configuration.screenWidthDp >= 900 -> 6
        dpadModeActive.value -> 5
        configuration.screenWidthDp >= 840 -> 5
        configuration.screenWidthDp >= 600 -> 4
        else -> 3
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Attached to the back button, so D-pad users start with focus there when the screen opens.
    val backFocusRequester = remember { FocusRequester() }
    val gridState = rememberLazyGridState()
    // List order defines the indexes used by the selection state and the catalog chips.
    val catalogs = bundle.catalogs

    // Starts on the catalog that matches primaryCatalog by both id and type. A null primaryCatalog
    // or no match (-1) falls back to index 0. Keying on playlistId resets the choice when another
    // bundle is shown.
    val selectedCatalogIndex = remember(bundle.playlistId) {
        mutableIntStateOf(
            bundle.primaryCatalog
                ?.let { preview -> catalogs.indexOfFirst { it.id == preview.id && it.type == preview.type }.takeIf { index -> index >= 0 } }
                ?: 0
        )
    }
    // getOrNull returns null for an empty catalog list or an out-of-range index. Both effects then
    // return early, and all three capability flags are false.
    val selectedCatalog: StremioCatalogDefinition? = catalogs.getOrNull(selectedCatalogIndex.intValue)
    // Genre options are recomputed only when the selected catalog definition changes.
    val genreOptions = remember(selectedCatalog) {
        selectedCatalog?.let(UserAddonCatalogRepository::extractGenreOptions) ?: emptyList()
    }
    // Comparing with == true turns a null catalog into false for search support.
    val supportsSearch = selectedCatalog?.let(UserAddonCatalogRepository::supportsSearch) == true
    // When search is required, an empty query shows a hint and clears the list instead of fetching
    // anything.
    val requiresSearch = selectedCatalog?.let(UserAddonCatalogRepository::requiresSearch) == true
    // Without skip support, a search result is treated as a single page.
    val supportsSkip = selectedCatalog?.let(UserAddonCatalogRepository::supportsSkip) == true

    // Also keyed on the catalog index, so picking another catalog resets the genre to null.
    val selectedGenre = remember(bundle.playlistId, selectedCatalogIndex.intValue) { mutableStateOf<String?>(null) }
    // The raw text field value; it is keyed only on playlistId, so the query survives a catalog
    // switch.
    val searchQuery = remember(bundle.playlistId) { mutableStateOf("") }
    // Receives the trimmed query after the debounce; the effects and the local filter read only
    // this value.
    val debouncedSearchQuery = remember(bundle.playlistId) { mutableStateOf("") }
    // Starts with the preview items, so the grid has content before any fetch finishes.
    val items = remember(bundle.playlistId) { mutableStateOf(bundle.initialItems) }
    val isLoading = remember(bundle.playlistId) { mutableStateOf(false) }
    val isLoadingMore = remember(bundle.playlistId) { mutableStateOf(false) }
    // Starts true so that paging can continue from the preview list.
    val hasMore = remember(bundle.playlistId) { mutableStateOf(true) }
    // Each keystroke changes the key, which cancels the pending delay. The trimmed text is
    // published only after 360ms without further typing, so typing "abc" quickly produces one
    // update.
    LaunchedEffect(searchQuery.value) {
        delay(360)
        debouncedSearchQuery.value = searchQuery.value.trim()
    }

    // In D-pad mode, waits 120ms and then moves focus to the back button. runCatching catches any
    // exception requestFocus throws, so a failed request does not escape the effect.
    LaunchedEffect(dpadModeActive.value, bundle.playlistId) {
        if (dpadModeActive.value) {
            delay(120)
            runCatching { backFocusRequester.requestFocus() }
        }
    }
    // Loads the first page. Any key change cancels a running fetch and starts again. There are
    // three outcomes: an empty list for a required search with no query, reuse of the preview, or
    // a network fetch at skip 0.
    LaunchedEffect(bundle.playlistId, selectedCatalogIndex.intValue, selectedGenre.value, debouncedSearchQuery.value) {
        val catalog = selectedCatalog ?: return@LaunchedEffect
        val query = debouncedSearchQuery.value.trim()
        if (requiresSearch && query.isEmpty()) {
            items.value = emptyList()
            hasMore.value = false
            isLoading.value = false
            return@LaunchedEffect
        }
        // The preview is reused only when there is no query and no genre, the catalog matches
        // primaryCatalog by id and type, and preview items exist. hasMore stays true so paging
        // continues from the preview's size.
        val shouldUsePreview = query.isEmpty() &&
            selectedGenre.value == null &&
            bundle.primaryCatalog?.id == catalog.id &&
            bundle.primaryCatalog?.type == catalog.type &&
            bundle.initialItems.isNotEmpty()
        if (shouldUsePreview) {
            items.value = bundle.initialItems
            hasMore.value = true
            isLoading.value = false
            return@LaunchedEffect
        }
        // The loading flag goes up before the suspend call, so the spinner shows if nothing is
        // displayed yet.
        isLoading.value = true
        hasMore.value = true
        // The query goes to the addon only if the catalog supports search. Otherwise null is sent,
        // and filteredItems filters the result locally.
        val searchQueryValue = if (supportsSearch && query.isNotEmpty()) query else null
        val pageItems = UserAddonCatalogRepository.fetchCatalogPage(
            bundle.addonUrl,
            catalog.type,
            catalog.id,
            0,
            selectedGenre.value,
            searchQueryValue,
            bundle.addonName
        )
        // A fresh first page replaces the old list rather than appending to it.
        items.value = pageItems
        // A short page, or a search on a catalog without skip, means there is nothing more to fetch.
        hasMore.value = pageItems.size >= 15 &&
            (supportsSkip || searchQueryValue == null)
        isLoading.value = false
        // Scrolls back to the top for each new first page; runCatching catches any exception from
        // the scroll.
        runCatching { gridState.scrollToItem(0) }
    }

    // Catalogs with server-side search already return matching items; otherwise filter locally.
    val filteredItems by remember(items.value, supportsSearch, debouncedSearchQuery.value) {
        derivedStateOf {
            val query = debouncedSearchQuery.value.trim()
            if (query.isEmpty() || supportsSearch) {
                items.value
            } else {
                // Keeps items whose name, description or any genre contains the query, ignoring
                // case. For example, "drama" keeps an item tagged "Drama".
                items.value.filter { item ->
                    item.name.contains(query, ignoreCase = true) ||
                        item.description?.contains(query, ignoreCase = true) == true ||
                        item.genres.orEmpty().any { genre -> genre.contains(query, ignoreCase = true) }
                }
            }
        }
    }
    // Paging starts once the last visible grid index reaches two rows before the end of the loaded
    // list. With 30 items and 5 columns the threshold is 30 - 10 = 20, so it fires when index 20
    // scrolls into view. With fewer items than two rows the threshold is 0, so it fires as soon as
    // anything is laid out. It never fires while the first page loads, when nothing more is
    // expected, or when the list is empty. The next page's own flag stays out of it, as its change
    // would cancel that very load.
    val shouldLoadMore by remember(hasMore.value, isLoading.value, items.value.size) {
        derivedStateOf {
            if (!hasMore.value || isLoading.value || items.value.isEmpty()) {
                false
            } else {
                // When nothing is laid out yet, lastVisible falls back to 0, which passes only
                // when the threshold is also 0.
                val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                // layoutInfo is read inside derivedStateOf, so scrolling re-evaluates this
                // comparison, but readers are notified only when the Boolean result flips.
                lastVisible >= (items.value.size - gridColumns * 2).coerceAtLeast(0)
            }
        }
    }

    // One page at a time: a new key cancels the running load, and each appended page asks again.
    LaunchedEffect(shouldLoadMore, items.value.size) {
        if (!shouldLoadMore) return@LaunchedEffect
        // Captures the catalog, query and genre as they are at the start, so the request matches
        // the screen's current filters.
        val catalog = selectedCatalog ?: return@LaunchedEffect
        val query = debouncedSearchQuery.value.trim()
        // Shows three placeholder cells in the grid. The finally block clears the flag even when
        // the effect is cancelled by a key change.
        isLoadingMore.value = true
        try {
        // Uses the current item count as the skip value: with 30 items loaded, the next request
        // starts at 30. Genre and search follow the same rules as the first page.
        val nextItems = UserAddonCatalogRepository.fetchCatalogPage(
            bundle.addonUrl,
            catalog.type,
            catalog.id,
            items.value.size,
            selectedGenre.value,
            query.takeIf { supportsSearch && it.isNotEmpty() },
            bundle.addonName
        )
        // Drops items whose id is already loaded. If a page brings only known ids, for example
        // when an addon repeats its page, hasMore goes false and paging stops.
        val appended = nextItems.filter { fresh -> fresh.id !in items.value.map { it.id }.toHashSet() }
        if (appended.isEmpty()) {
            hasMore.value = false
        } else {
            // Appending changes items.size, which is a key of this effect and of shouldLoadMore's
            // remember. The condition is therefore checked again for the following page.
            items.value = items.value + appended
            // Decided from the raw page size, not the appended count: 15 returned items keep
            // paging on even if some were duplicates.
            hasMore.value = nextItems.size >= 15
        }
        } finally {
            isLoadingMore.value = false
        }
    }

    // Overrides both locals for everything inside, so the screen's focusables run with no content
    // focus registry and a slot config built from false.
    CompositionLocalProvider(
        LocalTvContentFocusRegistry provides null,
        LocalStremioTvSlotConfig provides StremioTvSlotConfig(false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF09090B))
                .padding(horizontal = 8.dp, vertical = 8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button receives the initial D-pad focus through backFocusRequester and
                // uses carouselItemIndex 0.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .focusRequester(backFocusRequester)
                        .tvFocusable(
                            shape = RoundedCornerShape(10.dp),
                            scaleOnFocus = 1.08f,
                            carouselItemIndex = 0
                        )
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Voltar", tint = Color.White)
                }
                // While a debounced query is present, the title shows the search text; otherwise
                // it shows the addon name.
                Text(
                    text = if (debouncedSearchQuery.value.isNotBlank()) {
                        "pesquisando \"${debouncedSearchQuery.value}\"..."
                    } else {
                        bundle.addonName
                    },
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }

            // The field appears only for searchable catalogs. The IME search key only hides the
            // keyboard, because the query already reaches the effects through the debounce.
            if (supportsSearch) {
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { raw -> searchQuery.value = raw },
                    label = { Text("Pesquisar neste catálogo") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            keyboardController?.hide()
                        }
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .tvDpadFocusable(
                            shape = RoundedCornerShape(14.dp)
                        ),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = OrangePrimary,
                        unfocusedBorderColor = Color.Gray.copy(alpha = 0.55f),
                        focusedLabelColor = OrangePrimary,
                        unfocusedLabelColor = Color.Gray,
                        cursorColor = OrangePrimary
                    )
                )
            }
            // Shows the required-search hint in place of the count. The count reflects
            // filteredItems, so it tracks local filtering.
            if (requiresSearch && debouncedSearchQuery.value.isBlank()) {
                Text(
                    text = "Este catálogo exige uma busca. Digite acima para listar resultados.",
                    color = Color(0xFFC9BEFF),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 2.dp, vertical = 6.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            } else {
                // Counts only the loaded, filtered items, not the catalog's full size on the
                // addon.
                Text(
                    text = "${filteredItems.size} títulos",
                    color = Color(0xFFB6B6C8),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 2.dp, vertical = 6.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }

            // Catalog chips appear only when there is more than one catalog.
            if (catalogs.size > 1) {
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 4.dp)
                ) {
                    // Chip keys are catalog indexes and the label is catalog.id. A click sets the
                    // index, which resets the genre and reruns the first-page effect.
                    itemsIndexed(catalogs, key = { catalogIndex, _ -> catalogIndex }) { catalogIndex, catalog ->
                        val isSelected = selectedCatalogIndex.intValue == catalogIndex
                        Surface(
                            color = if (isSelected) OrangePrimary.copy(alpha = 0.9f) else Color(0xFF24242C),
                            shape = RoundedCornerShape(16.dp),
                            modifier = Modifier
                                .tvFocusable(
                                    shape = RoundedCornerShape(16.dp),
                                    scaleOnFocus = 1.05f,
                                    carouselItemIndex = catalogIndex
                                )
                                .clickable { selectedCatalogIndex.intValue = catalogIndex }
                        ) {
                            Text(
                                text = catalog.id,
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false
                            )
                        }
                    }
                }
            }

            // Genre chips appear only when the selected catalog exposes genre options.
            if (genreOptions.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 4.dp)
                ) {
                    // Each genre string is its own key. A click stores the genre, which reruns the
                    // first-page effect with that filter.
                    itemsIndexed(genreOptions, key = { _, it -> it }) { chipIndex, genre ->
                        val isSelected = selectedGenre.value == genre
                        Surface(
                            color = if (isSelected) OrangePrimary.copy(alpha = 0.9f) else Color(0xFF24242C),
                            shape = RoundedCornerShape(16.dp),
                            modifier = Modifier
                                .tvFocusable(
                                    shape = RoundedCornerShape(16.dp),
                                    scaleOnFocus = 1.05f,
                                    carouselItemIndex = chipIndex
                                )
                                .clickable { selectedGenre.value = genre }
                        ) {
                            Text(
                                text = genre,
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false
                            )
                        }
                    }
                }
            }

            when {
                // Branch order matters. The spinner appears only while loading with nothing to
                // show, so a reload keeps the old items visible. The required-search hint comes
                // before the empty message.
                isLoading.value && filteredItems.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = OrangePrimary, strokeWidth = 2.dp)
                    }
                }
                requiresSearch && debouncedSearchQuery.value.isBlank() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "Digite um termo de busca para listar resultados neste catálogo.",
                            color = Color(0xFFB6B6C8),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                filteredItems.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "Nenhum conteúdo encontrado neste catálogo.",
                            color = Color(0xFFB6B6C8),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                else -> {
                    // Shares gridState with the scroll-to-top call and the load-more check, so
                    // both act on this grid.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(gridColumns),
                        state = gridState,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 4.dp),
                        contentPadding = PaddingValues(bottom = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Keys join type and id. The id dedup on append keeps paged items from
                        // repeating a key.
                        itemsIndexed(filteredItems, key = { _, item -> "${item.type}|${item.id}" }) { _, item ->
                            AddonGridPosterItem(
                                item = item,
                                onClick = {
                                    if (UserAddonCatalogRepository.isMovieMeta(item)) {
                                        onOpenMovie(UserAddonCatalogRepository.convertMetaToMovieItem(item, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                                    } else {
                                        onOpenSeries(UserAddonCatalogRepository.convertMetaToSeriesItem(item, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                                    }
                                }
                            )
                        }

                        // Adds three spinner cells after the items while the next page loads.
                        if (isLoadingMore.value) {
                            items(3) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(0.67f)
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(
                                            Brush.linearGradient(
                                                colors = listOf(
                                                    Color(0xFF3A2E1E),
                                                    Color(0xFF2D2D3B),
                                                    Color(0xFF25252F)
                                                )
                                            )
                                        )
                                ) {
                                    CircularProgressIndicator(
                                        color = OrangePrimary,
                                        strokeWidth = 2.dp,
                                        modifier = Modifier
                                            .size(22.dp)
                                            .align(Alignment.Center)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One grid cell. Focus and click sit on the whole column, so the caption scales with the poster.
 * Shows a type tag, a year badge and up to two caption lines.
 */
@Composable
private fun AddonGridPosterItem(
    item: StremioMetaItem,
    onClick: () -> Unit
) {
    val dpadModeActive = TvUiUtils.isDpadModeActive()
    val isFocused = remember { mutableStateOf(false) }
    // Uses the same year rule as the home poster card: year first, then releaseInfo, cut to four
    // characters.
    val year = item.year?.take(4) ?: item.releaseInfo?.take(4)
    val cardShape = RoundedCornerShape(10.dp)
    // The three known types get fixed labels. Any other type is uppercased and cut to eight
    // characters, so "documentary" becomes "DOCUMEN". An empty type gives a blank tag, which is
    // hidden.
    val typeTag = when (item.type.lowercase()) {
        "series" -> "SÉRIE"
        "movie" -> "FILME"
        "anime" -> "ANIME"
        else -> item.type.uppercase().take(8)
    }
    // tvDpadFocusable is used here without a carouselItemIndex; scaling is off only for D-pad mode
    // on low-end hardware.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .tvDpadFocusable(
                shape = cardShape,
                scaleOnFocus = if (dpadModeActive.value && TvUiUtils.isLowEndTvHardware().value) 1f else 1.04f,
                borderWidth = if (dpadModeActive.value) 2.5.dp else 0.dp,
                onFocusChange = { isFocused.value = it }
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.67f)
                .clip(cardShape)
                .background(Color(0xFF141720)),
            contentAlignment = Alignment.TopStart
        ) {
            // Without a poster URL, the item's name fills the box in up to four centred lines.
            if (!item.poster.isNullOrBlank()) {
                CachedCoilPoster(
                    item.poster,
                    item.name,
                    !UserAddonCatalogRepository.isMovieMeta(item),
                    Modifier.fillMaxSize()
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item.name,
                        color = Color(0xFF9AA3B5),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // The type tag sits top-start and the year badge sits top-end, so both can show at
            // once.
            if (typeTag.isNotBlank()) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp),
                    color = OrangePrimary.copy(alpha = 0.88f),
                    shape = RoundedCornerShape(5.dp)
                ) {
                    Text(
                        text = typeTag,
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 8.5.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            // The year badge is hidden when no four-character year could be derived.
            if (!year.isNullOrBlank()) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    color = Color.Black.copy(alpha = 0.72f),
                    shape = RoundedCornerShape(5.dp)
                ) {
                    Text(
                        text = year,
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        // Up to two lines with a fixed 15sp line height. The caption turns white and bold on
        // focus.
        Text(
            text = item.name,
            color = if (isFocused.value) Color.White else Color(0xFFDCE1EB),
            fontWeight = if (isFocused.value) FontWeight.Bold else FontWeight.SemiBold,
            fontSize = if (dpadModeActive.value) 12.5.sp else 11.5.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 15.sp
        )
    }
}
