/*
 * Provides the search screens. GlobalSearchScreen takes results the caller has already computed.
 * In the ALL scope it adds live channels from ReiDosCanaisApiService, fetched after a 350 ms
 * pause, merges the two channel lists by id, and picks a placeholder from searchScope.
 * SearchScreen instead filters the movie and series lists it is given by cleaned title. Both
 * screens pass their lists to the private SearchResultsScreen, which owns the chip filter, the
 * grid scroll state, eight focus requesters and a pending-jump flag, and passes them all to
 * GlobalSearchScreenContent. The chip and card composables are the focusable tiles, and
 * cleanM3uTitle strips tags and quality words from list titles.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.searchGlobalChannels
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Global search: the query goes to the view model's TMDB search ([onQueryChanged], with the scope
 * the screen was opened for); in the ALL scope the add-ons' live channels are searched too and
 * listed under "Ao Vivo". The chips narrow the results to one kind.
 */
@Composable
fun GlobalSearchScreen(
    searchQuery: String,
    onQueryChanged: (String) -> Unit,
    isSearching: Boolean,
    movieResults: List<MovieItem>,
    seriesResults: List<SeriesItem>,
    channelResults: List<LiveChannel>,
    favorites: List<FavoriteItem>,
    onMoviePreview: (MovieItem) -> Unit,
    onSeriesPreview: (SeriesItem) -> Unit,
    onChannelPlay: (LiveChannel) -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onToggleFavoriteSeries: (SeriesItem) -> Unit,
    searchScope: String = "ALL",
    onBack: () -> Unit,
) {
    // Read during composition, because the channel search inside the effect below needs a Context.
    val context = LocalContext.current
    // Live channels found in the add-on catalogs for the current query (ALL scope only).
    val liveHits = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    // Keyed on both query and scope. A new value cancels a run still waiting in its delay, so a
    // stale query's channels are not stored by that run.
    LaunchedEffect(searchQuery, searchScope) {
        // Cleared first, so channels from the previous query never stay beside new results. This
        // holds even for queries that skip the search.
        liveHits.value = emptyList()
        // The search needs at least two characters after trimming. "a " trims to "a" (length 1)
        // and is skipped; "ab" searches. The MOVIE and SERIES scopes never search channels.
        if (searchScope == "ALL" && searchQuery.trim().length >= 2) {
            // Debounce: a keystroke within 350 ms restarts the effect, so a burst of typing ends
            // in one search.
            delay(350)
            liveHits.value = ReiDosCanaisApiService.searchGlobalChannels(searchQuery, context)
        }
    }
    // The caller's channels come first, and distinctBy keeps the first entry for each id. A live
    // hit whose id is already in channelResults is therefore dropped, and channels without a clash
    // are added after them.
    val channels = (channelResults + liveHits.value).distinctBy { it.id }
    SearchResultsScreen(
        query = searchQuery,
        onQueryChange = onQueryChanged,
        isSearching = isSearching,
        movies = movieResults,
        series = seriesResults,
        channels = channels,
        placeholderText = when (searchScope) {
            "MOVIE" -> "Buscar filmes"
            "SERIES" -> "Buscar séries"
            else -> "Buscar filmes, séries e canais"
        },
        onOpenMovie = onMoviePreview,
        onOpenSeries = onSeriesPreview,
        onPlayChannel = onChannelPlay,
        onBack = onBack,
    )
}

/** Search over the loaded lists (names containing the query), with the same results screen. */
@Composable
fun SearchScreen(
    query: String,
    onQueryChange: (String) -> Unit,
    movies: List<MovieItem>,
    seriesList: List<SeriesItem>,
    onMovieClick: (MovieItem) -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    onBack: () -> Unit,
) {
    // Trimmed once. An all-space query gives empty results instead of matching every title that
    // contains a space.
    val q = query.trim()
    // Recomputed only when the trimmed query or the list changes. The match is a case-insensitive
    // substring of cleanM3uTitle(name), so "matrix" finds "Matrix [HD] Dublado".
    val foundMovies = remember(q, movies) {
        if (q.isEmpty()) emptyList() else movies.filter { cleanM3uTitle(it.name).contains(q, ignoreCase = true) }
    }
    val foundSeries = remember(q, seriesList) {
        if (q.isEmpty()) emptyList() else seriesList.filter { cleanM3uTitle(it.name).contains(q, ignoreCase = true) }
    }
    // This screen never has channels and never reports a running search, so onPlayChannel is an
    // empty lambda.
    SearchResultsScreen(
        query = query,
        onQueryChange = onQueryChange,
        isSearching = false,
        movies = foundMovies,
        series = foundSeries,
        channels = emptyList(),
        placeholderText = "Buscar filmes e séries",
        onOpenMovie = onMovieClick,
        onOpenSeries = onSeriesClick,
        onPlayChannel = {},
        onBack = onBack,
    )
}

/** State of the results screen: chip filter, focus targets and the jumps into the results. */
@Composable
private fun SearchResultsScreen(
    query: String,
    onQueryChange: (String) -> Unit,
    isSearching: Boolean,
    movies: List<MovieItem>,
    series: List<SeriesItem>,
    channels: List<LiveChannel>,
    placeholderText: String,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onPlayChannel: (LiveChannel) -> Unit,
    onBack: () -> Unit,
) {
    // While this screen is composed, the system back action calls onBack.
    BackHandler(onBack = onBack)
    val dpadMode by TvUiUtils.isDpadModeActive
    // The D-pad flag is copied into a MutableState because the content takes the state object. The
    // effect below keeps the copy in step when the mode changes.
    val isTvMode = remember { mutableStateOf(dpadMode) }
    LaunchedEffect(dpadMode) { isTvMode.value = dpadMode }
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val resultsGridState = rememberLazyGridState()
    // The filter holds "ALL", "MOVIE", "SERIES" or "CHANNEL", as compared below. It is remembered,
    // so it survives new results but not leaving the screen.
    val activeCategoryFilter = remember { mutableStateOf("ALL") }
    // Shared with GlobalSearchScreenContent. When it is true and visible results appear, the
    // effect further down jumps into them and clears it.
    val pendingJumpToResults = remember { mutableStateOf(false) }
    val backButtonRequester = remember { FocusRequester() }
    val searchFieldRequester = remember { FocusRequester() }
    val clearButtonRequester = remember { FocusRequester() }
    val filterAllRequester = remember { FocusRequester() }
    val filterMoviesRequester = remember { FocusRequester() }
    val filterSeriesRequester = remember { FocusRequester() }
    val filterChannelsRequester = remember { FocusRequester() }
    val firstResultRequester = remember { FocusRequester() }

    // A chip whose kind has no results any more falls back to showing everything.
    val filter = activeCategoryFilter.value
    // Example: with filter "MOVIE", 4 movies, 2 series and 0 channels, visibleMovies holds the 4
    // movies and the other two lists are empty.
    val visibleMovies = if (filter == "ALL" || filter == "MOVIE") movies else emptyList()
    val visibleSeries = if (filter == "ALL" || filter == "SERIES") series else emptyList()
    val visibleChannels = if (filter == "ALL" || filter == "CHANNEL") channels else emptyList()
    val hasAnyResults = movies.isNotEmpty() || series.isNotEmpty() || channels.isNotEmpty()
    val hasVisibleResults = visibleMovies.isNotEmpty() || visibleSeries.isNotEmpty() || visibleChannels.isNotEmpty()
    // Example: the filter is "CHANNEL", then channels become empty while movies remain.
    // hasAnyResults is true and hasVisibleResults is false, so the filter resets to "ALL". When
    // there are no results at all, the filter is left as it is.
    LaunchedEffect(hasAnyResults, hasVisibleResults) {
        if (hasAnyResults && !hasVisibleResults) activeCategoryFilter.value = "ALL"
    }
    // Chips show only for a non-blank query with at least one result of any kind. The current
    // filter does not affect this.
    val showFilterRow = query.isNotBlank() && hasAnyResults

    // Returns whether a jump was started. The scroll and focus move run later in coroutineScope,
    // so true does not mean focus has already moved.
    val jumpToFirst: () -> Boolean = {
        if (hasVisibleResults) {
            coroutineScope.launch { jumpToFirstResult(resultsGridState, firstResultRequester, focusManager) }
            true
        } else {
            false
        }
    }
    // Down from the search bar goes to the chips when they show, else into the results.
    val jumpDownFromSearchBar: () -> Boolean = {
        if (showFilterRow && !isSearching) {
            // runCatching turns an exception from requestFocus, such as a requester with no
            // attached node, into false.
            runCatching { filterAllRequester.requestFocus() }.isSuccess
        } else {
            jumpToFirst()
        }
    }
    // A search confirmed before its results arrived jumps into them once they do.
    LaunchedEffect(hasVisibleResults) {
        // The flag is cleared before the jump, so a later change of hasVisibleResults does not
        // jump a second time.
        if (pendingJumpToResults.value && hasVisibleResults) {
            pendingJumpToResults.value = false
            jumpToFirstResult(resultsGridState, firstResultRequester, focusManager)
        }
    }
    // Runs once, when the screen enters composition, to focus the search field. A failed request
    // is ignored.
    LaunchedEffect(Unit) { runCatching { searchFieldRequester.requestFocus() } }

    // TV mode uses 32 dp side padding and 6 grid columns; touch mode uses 16 dp and 3. Down from
    // the top bar goes to the chips when they show, then to the first result if one is visible,
    // else nowhere. Up from the first row goes to the chips, or else to the search field.
    GlobalSearchScreenContent(
        horizontalScreenPadding = if (isTvMode.value) 32.dp else 16.dp,
        isTvMode = isTvMode,
        isSearching = isSearching,
        showFilterRow = showFilterRow,
        searchMovies = movies,
        searchSeries = series,
        searchChannels = channels,
        query = query,
        hasAnyResults = hasAnyResults,
        visibleMovies = visibleMovies,
        visibleSeries = visibleSeries,
        visibleChannels = visibleChannels,
        gridColumns = if (isTvMode.value) 6 else 3,
        trailingBottomPadding = rememberStremioTrailingPadding(true),
        resultsGridState = resultsGridState,
        onClose = onBack,
        backButtonRequester = backButtonRequester,
        topBarDownRequester = if (showFilterRow) filterAllRequester else if (hasVisibleResults) firstResultRequester else null,
        searchFieldRequester = searchFieldRequester,
        jumpDownFromSearchBar = jumpDownFromSearchBar,
        jumpToFirstResult = jumpToFirst,
        onQueryChange = onQueryChange,
        pendingJumpToResults = pendingJumpToResults,
        clearButtonRequester = clearButtonRequester,
        placeholderText = placeholderText,
        filterAllRequester = filterAllRequester,
        filterMoviesRequester = filterMoviesRequester,
        filterSeriesRequester = filterSeriesRequester,
        filterChannelsRequester = filterChannelsRequester,
        hasVisibleResults = hasVisibleResults,
        firstResultRequester = firstResultRequester,
        activeCategoryFilter = activeCategoryFilter,
        coroutineScope = coroutineScope,
        emptyText = "Digite para buscar",
        firstRowUpRequester = if (showFilterRow) filterAllRequester else searchFieldRequester,
        onOpenMovieDetails = onOpenMovie,
        onOpenSeriesDetails = onOpenSeries,
        onPlayChannel = onPlayChannel,
    )
}

/** One category chip of the results; [label] carries the count. */
@Composable
internal fun SearchFilterChip(
    label: String,
    selected: Boolean,
    focusRequester: FocusRequester,
    downRequester: FocusRequester?,
    onClick: () -> Unit,
    tvMode: Boolean,
) {
    // Kept in a MutableState because GlobalSearchChip takes the state object. It is overwritten
    // with tvMode on every recomposition.
    val isTvMode = remember { mutableStateOf(tvMode) }
    isTvMode.value = tvMode
    val focused = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) OrangePrimary else Color.White.copy(alpha = 0.08f))
            .border(2.dp, if (focused.value) Color.White else Color.Transparent, RoundedCornerShape(50))
            .focusRequester(focusRequester)
            .focusProperties { if (downRequester != null) down = downRequester }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
    ) {
        // GlobalSearchChip returns a composable lambda, which is invoked at once to draw the label
        // inside this box.
        GlobalSearchChip(selected, label, isTvMode).invoke()
    }
}

/** Poster card of a movie or series result; the first result and the first row carry focus targets. */
@Composable
internal fun SearchPosterCard(
    title: String,
    posterUrl: String?,
    year: String?,
    rating: String?,
    isSeries: Boolean,
    focusRequester: FocusRequester?,
    rowUpRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    val dpadMode by TvUiUtils.isDpadModeActive
    val isTvMode = remember { mutableStateOf(dpadMode) }
    // Updated on every recomposition, so the content follows D-pad mode changes without recreating
    // the state.
    isTvMode.value = dpadMode
    val isFocused = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties { if (rowUpRequester != null) up = rowUpRequester }
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable(onClick = onClick)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .border(2.dp, if (isFocused.value) OrangePrimary else Color.Transparent, RoundedCornerShape(10.dp))
        ) {
            // A null posterUrl becomes an empty string, and a blank rating becomes null, before
            // they reach the content.
            SearchPosterCardContent(posterUrl.orEmpty(), title, isSeries, rating?.takeIf { it.isNotBlank() }, isTvMode, isFocused).invoke()
        }
        Text(title, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The year line is left out entirely when the year is null or blank, so the card gets
        // shorter instead of showing an empty line.
        year?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFF94A3B8), fontSize = 11.sp) }
    }
}

/** Card of a live channel result: its logo and name; a click plays it. */
@Composable
internal fun SearchChannelGridCard(
    channel: LiveChannel,
    focusRequester: FocusRequester?,
    rowUpRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF151A28))
            .border(2.dp, if (focused.value) OrangePrimary else Color.Transparent, RoundedCornerShape(10.dp))
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties { if (rowUpRequester != null) up = rowUpRequester }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        // The logo sits in a 16:9 box, so channel cards have one height whatever the logo's
        // proportions.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            CachedCoilPoster(channel.logoUrl, channel.name, false, Modifier.fillMaxWidth())
        }
        Text(channel.name, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Matches a group opened by "[" or "(" and closed by "]" or ")", with no closing bracket inside.
 * Either closer is accepted, so "[HD)" also matches.
 */
private val M3U_TAG_PATTERN = Regex("[\\[(][^\\])]*[\\])]")
/**
 * Whole-word, case-insensitive quality and language markers. The \b boundaries keep "hd" inside a
 * longer word from matching.
 */
private val M3U_QUALITY_PATTERN = Regex(
    "\\b(dublado|legendado|dual|dub|leg|1080p|720p|480p|4k|uhd|fhd|hd|sd|hevc|h264|h265)\\b",
    RegexOption.IGNORE_CASE,
)

/** A list title without its bracketed tags and quality words ("Matrix [HD] Dublado" -> "Matrix"); never blank. */
fun cleanM3uTitle(raw: String): String {
    // Order: tags are removed, then quality words, then a trailing " -", then runs of spaces are
    // collapsed and trimmed. "Matrix [HD] Dublado" becomes "Matrix   Dublado", then "Matrix    ",
    // then "Matrix". "Show - HD" becomes "Show - " and then "Show".
    val cleaned = raw.replace(M3U_TAG_PATTERN, " ")
        .replace(M3U_QUALITY_PATTERN, " ")
        .replace(Regex("\\s+-\\s*$"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
    // If everything was removed, the result falls back to the trimmed raw text. "[HD]" returns
    // "[HD]", so the result is blank only when raw is blank.
    return cleaned.ifBlank { raw.trim() }
}
