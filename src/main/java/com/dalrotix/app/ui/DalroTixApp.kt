/*
 * Wraps Compose state holders in small read and write functions, then builds the app's card,
 * history-entry and route handlers on top of them. Every state object is created and owned by the
 * caller; these functions only read or assign `.value`, so each write reaches whatever composition
 * reads that state. Card and history clicks first ask a caller-supplied access lambda. Without
 * access they record a blocked title and pending items and raise the expired-paywall flag; with
 * access they set the selected movie or series, switch tabs and start playback where needed.
 * `resolveSeriesAndEpisode` maps a watch-history entry back to a known series and episode, or
 * builds placeholders, and `handleRouteNavigation` turns route strings into the same
 * access-checked openers or into playback.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.navigation.NavDestinations
import com.dalrotix.app.ui.screens.cleanM3uTitle
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import kotlin.sequences.sequence

// Small state readers and writers for the app screen, plus the click handlers for movie and series cards.
private fun isAuthenticated(state: MutableState<Boolean>): Boolean = state.value

/**
 * Plain assignment with no checks; the two mark-authenticated helpers further down route through
 * it.
 */
internal fun setAuthenticated(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun currentTab(state: MutableState<AppNavTab>): AppNavTab = state.value

internal fun isSearchShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setSearchShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isSettingsShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setSettingsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun searchQuery(state: MutableState<String>): String = state.value

internal fun selectedCategory(state: MutableState<String>): String = state.value

internal fun selectedProvider(state: MutableState<String>): String = state.value

internal fun featuredState(state: MutableState<DynamicFeaturedState>): DynamicFeaturedState = state.value

internal fun catalogSelection(
    state: MutableState<Triple<CatalogGroup, String, String>?>
): Triple<CatalogGroup, String, String>? = state.value

internal fun addonCatalogBundle(state: MutableState<UserAddonCatalogBundle>): UserAddonCatalogBundle = state.value

internal fun playingMedia(state: MutableState<PlayingMedia?>): PlayingMedia? = state.value

internal fun selectedSeries(state: MutableState<SeriesItem?>): SeriesItem? = state.value

internal fun selectedMovie(state: MutableState<MovieItem?>): MovieItem? = state.value

internal fun selectedTab(state: MutableState<AppNavTab>): AppNavTab = state.value

internal fun isPlayerShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setPlayerShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isPaywallShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setPaywallShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMenuOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isDetailsOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setDetailsOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isExpiredPaywallShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setExpiredPaywallShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun blockedCardTitle(state: MutableState<String>): String = state.value

internal fun setBlockedCardTitle(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The series-card and history handlers use this to force the SERIES tab after picking a series.
 */
internal fun setCurrentTab(state: MutableState<AppNavTab>, value: AppNavTab) {
    state.value = value
}

internal fun setSelectedMovie(state: MutableState<MovieItem?>, value: MovieItem?) {
    state.value = value
}

internal fun setSelectedSeries(state: MutableState<SeriesItem?>, value: SeriesItem?) {
    state.value = value
}

/**
 * The click handlers write a movie here and null into the pending series together, so after a
 * blocked click at most one pending item is set.
 */
internal fun setPendingMovie(state: MutableState<MovieItem?>, value: MovieItem?) {
    state.value = value
}

internal fun setPendingSeries(state: MutableState<SeriesItem?>, value: SeriesItem?) {
    state.value = value
}

internal fun setReturnTabAfterSeriesDetail(state: MutableState<AppNavTab?>, value: AppNavTab?) {
    state.value = value
}

internal fun setActivePlayingMedia(state: MutableState<PlayingMedia?>, value: PlayingMedia?) {
    state.value = value
}

internal fun setHomeBrandPageTarget(
    state: MutableState<Triple<CatalogGroup, String, String>?>,
    value: Triple<CatalogGroup, String, String>?
) {
    state.value = value
}

internal fun setHomeUserAddonPageTarget(state: MutableState<UserAddonCatalogBundle?>, value: UserAddonCatalogBundle?) {
    state.value = value
}

internal fun setHomeExploreTargetKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setHomeDynamicExploreState(state: MutableState<DynamicFeaturedState?>, value: DynamicFeaturedState?) {
    state.value = value
}

/**
 * Writes the primitive `intValue` of a MutableIntState, not a boxed `value`.
 */
internal fun writeIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun profileState(state: State<ProfileUiState>): ProfileUiState = state.value

private fun pendingMovie(state: MutableState<MovieItem?>): MovieItem? = state.value

private fun pendingSeries(state: MutableState<SeriesItem?>): SeriesItem? = state.value

/**
 * Both mark helpers set the flag to true the same way; neither reads the current value first.
 */
private fun markAuthenticated(isAuthenticatedState: MutableState<Boolean>) {
    setAuthenticated(isAuthenticatedState, true)
}

private fun markAuthenticatedFromLogin(isAuthenticatedState: MutableState<Boolean>) {
    setAuthenticated(isAuthenticatedState, true)
}

// Access is granted by a premium or access flag with days left; while the profile is still
// loading, the locally stored access state decides.
private fun hasActiveAccess(context: Context, profileStateDelegate: State<ProfileUiState>): Boolean {
    val profile = profileState(profileStateDelegate)
    val hasActiveProfileAccess = profile.isPremium || profile.hasAccess
    // Profile flags count only with days left. Example: isPremium = true, daysRemaining = 0 and
    // not loading gives false. The locally stored check is reached only while the profile is still
    // loading.
    return if (hasActiveProfileAccess && profile.daysRemaining > 0) {
        true
    } else if (profile.isLoading) {
        SupabaseAuthManager.hasActiveAccess(context)
    } else {
        false
    }
}

/**
 * Access is passed as a lambda and evaluated on each click, so the check reads the state at click
 * time, not a value captured when the handler was built.
 */
private fun handleMovieCardClick(
    hasActiveAccessNow: () -> Boolean,
    selectedMovieForDetails: MutableState<MovieItem?>,
    blockedCardTitleState: MutableState<String>,
    pendingMovieAfterPayment: MutableState<MovieItem?>,
    pendingSeriesAfterPayment: MutableState<SeriesItem?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    movie: MovieItem
) {
    if (hasActiveAccessNow()) {
        setSelectedMovie(selectedMovieForDetails, movie)
    } else {
        // A blocked movie becomes the pending movie and the pending series is cleared, so only the
        // most recently blocked card is remembered. The paywall flag is raised last, after the
        // title and pending item are in place.
        setBlockedCardTitle(blockedCardTitleState, movie.name)
        setPendingMovie(pendingMovieAfterPayment, movie)
        setPendingSeries(pendingSeriesAfterPayment, null)
        setExpiredPaywallShown(showExpiredPaywallModal, true)
    }
}

/**
 * Unlike the movie handler, a granted series click also switches the current tab to SERIES.
 */
private fun handleSeriesCardClick(
    hasActiveAccessNow: () -> Boolean,
    selectedSeriesForDetails: MutableState<SeriesItem?>,
    currentTabState: MutableState<AppNavTab>,
    blockedCardTitleState: MutableState<String>,
    pendingSeriesAfterPayment: MutableState<SeriesItem?>,
    pendingMovieAfterPayment: MutableState<MovieItem?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    series: SeriesItem
) {
    if (hasActiveAccessNow()) {
        setSelectedSeries(selectedSeriesForDetails, series)
        setCurrentTab(currentTabState, AppNavTab.SERIES)
    } else {
        setBlockedCardTitle(blockedCardTitleState, series.name)
        setPendingSeries(pendingSeriesAfterPayment, series)
        setPendingMovie(pendingMovieAfterPayment, null)
        setExpiredPaywallShown(showExpiredPaywallModal, true)
    }
}

// Flattens a home carousel into the sequence of its movies.
internal fun carouselMovies(carousel: CategoryCarouselItem) = carousel.movies.asSequence()

/**
 * Returns a non-null series and an episode that may be null. The series is looked up by id, then
 * by one of its episodes, then by name, and if none matches a placeholder is built from the
 * history entry.
 */
internal fun resolveSeriesAndEpisode(
    seriesList: SnapshotStateList<SeriesItem>,
    model: DalroTixViewModel,
    item: HistoryItem
): Pair<SeriesItem, EpisodeItem?> {
    // With a blank seriesName, "Show X - Pilot" gives "Show X". " - Pilot" gives an empty prefix,
    // so the whole title " - Pilot" is used.
    val targetSeriesName =
        (item.seriesName?.takeIf { it.isNotBlank() } ?: item.title.substringBefore(" - ").trim().ifBlank { item.title })
    val targetSeriesNameClean = cleanM3uTitle(targetSeriesName)

    // The passed list is yielded before the view model's list, so on duplicates the passed list's
    // series wins each first-match search below; toList reads both lists once.
    val allKnownSeries = sequence {
        yieldAll(seriesList)
        yieldAll(model.seriesList)
    }.toList()

    // The id lookup goes only through the view model and is skipped for a blank contentId.
    val seriesById = item.contentId.takeIf { it.isNotBlank() }?.let { model.findSeriesById(it) }
    // Blank contentId or streamUrl on the entry is skipped, so a blank field never matches an
    // episode's blank field.
    val seriesByEpisodeMatch = allKnownSeries.firstOrNull { ks ->
        ks.seasons.any { s ->
            s.episodes.any { ep ->
                (item.contentId.isNotBlank() && ep.id == item.contentId) ||
                    (item.streamUrl.isNotBlank() && ep.streamUrl == item.streamUrl)
            }
        }
    }
    // Matches the raw name ignoring case, or the cleaned names ignoring case when the cleaned
    // target is not blank.
    val seriesByName = allKnownSeries.find { ks ->
        ks.name.equals(targetSeriesName, ignoreCase = true) ||
            (targetSeriesNameClean.isNotBlank() && cleanM3uTitle(ks.name)
                .equals(targetSeriesNameClean, ignoreCase = true))
    }
    // Priority is id, then episode match, then name; the first non-null result is used.
    val seriesByIdKeyMatch = seriesById ?: seriesByEpisodeMatch ?: seriesByName
    // Nothing known matches: build a placeholder series from the history entry itself.
    val finalSeries = seriesByIdKeyMatch ?: run {
        // Matches a suffix such as "_S2" or "_t10"; a contentId containing one is not reused as a
        // series id below.
        val suffixRegex = Regex("_[ST]\\d+", RegexOption.IGNORE_CASE)
        // "tmdb_tv_1399" or "tmdb-series1399" yield "1399". The fallback takes leading digits
        // followed by a suffix or the end, so "1399_S1E2" and "1399" also yield "1399".
        val tmdbTvId = Regex("tmdb[_-]?(?:tv|series|s)[_-]?(\\d+)", RegexOption.IGNORE_CASE)
            .find(item.contentId)?.groupValues?.getOrNull(1)
            ?: Regex("^(\\d+)(?:_[ST]\\d+|$)", RegexOption.IGNORE_CASE)
                .find(item.contentId)?.groupValues?.getOrNull(1)
        // Id choice: "tmdb_tv_<digits>" when digits were found, else the contentId if it is not
        // blank, not starting with "http" and free of the suffix. Otherwise the id is
        // "hist_series_" plus the name's String.hashCode, which is the same for the same name on
        // every call.
        val safeItemSeriesId = tmdbTvId?.let { "tmdb_tv_$it" }
            ?: item.contentId.takeIf {
                it.isNotBlank() &&
                    !it.startsWith("http", true) &&
                    !suffixRegex.containsMatchIn(it)
            }
            ?: "hist_series_${targetSeriesName.hashCode()}"
        // The category falls back to "Séries" when null or blank, and the poster URL also serves
        // as the backdrop.
        SeriesItem(
            id = safeItemSeriesId,
            name = targetSeriesName,
            posterUrl = item.posterUrl,
            category = item.category?.takeIf { it.isNotBlank() } ?: "Séries",
            backdropUrl = item.posterUrl
        )
    }
    // Reads season and episode from text such as "S2:E5", "T1 x E3" or "s01.e04". If seasonEpisode
    // is null or has no match, the contentId is tried for a form like "_S1E2" or "_T1-E2".
    val seasonEpisodeMatch = item.seasonEpisode?.let {
        Regex("[ST](\\d+)[:\\s.x-]*E(\\d+)", RegexOption.IGNORE_CASE).find(it)
    } ?: Regex("_[ST](\\d+)[_-]?E(\\d+)", RegexOption.IGNORE_CASE).find(item.contentId)
    val seasonNumFromHistory = seasonEpisodeMatch?.groupValues?.getOrNull(1)?.toIntOrNull()
    val epNumFromHistory = seasonEpisodeMatch?.groupValues?.getOrNull(2)?.toIntOrNull()
    // Searches every season's episodes in order and takes the first that matches by id, by stream
    // URL, or by both parsed numbers.
    val finalEpisode = finalSeries.seasons.asSequence()
        .flatMap { it.episodes.asSequence() }
        .firstOrNull {
            (item.contentId.isNotBlank() && it.id == item.contentId) ||
                (item.streamUrl.isNotBlank() && it.streamUrl == item.streamUrl) ||
                (seasonNumFromHistory != null &&
                    epNumFromHistory != null &&
                    it.seasonNum == seasonNumFromHistory &&
                    it.episodeNum == epNumFromHistory)
        }
        ?: run {
            val seasonNum = seasonNumFromHistory
            val episodeNum = epNumFromHistory
            // An episode is built only when both numbers were parsed; otherwise the result has no
            // episode.
            if (seasonNum != null && episodeNum != null) {
                // Example: blank contentId, series id "tmdb_tv_1399" and S2E5 give
                // "tmdb_tv_1399_S2E5". The title "Show - Pilot" gives "Pilot", and a title without
                // " - " gives "Episódio 5".
                EpisodeItem(
                    id = item.contentId.ifBlank { "${finalSeries.id}_S${seasonNum}E${episodeNum}" },
                    title = item.title.substringAfter(" - ", "").trim().ifBlank { "Episódio $episodeNum" },
                    seasonNum = seasonNum,
                    episodeNum = episodeNum,
                    streamUrl = item.streamUrl,
                    thumbnail = item.posterUrl
                )
            } else {
                null
            }
        }
    return finalSeries to finalEpisode
}

internal fun handleHistoryItemClick(
    hasActiveAccessNow: () -> Boolean,
    findMovieForHistoryItem: (HistoryItem) -> MovieItem?,
    playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    findSeriesAndEpisodeForHistoryItem: (HistoryItem) -> Pair<SeriesItem, EpisodeItem?>,
    onPlayStream: (String, String, ContentType) -> Unit,
    blockedCardTitleState: MutableState<String>,
    pendingMovieAfterPaymentState: MutableState<MovieItem?>,
    pendingSeriesAfterPaymentState: MutableState<SeriesItem?>,
    showExpiredPaywallModalState: MutableState<Boolean>,
    selectedSeriesForDetailsState: MutableState<SeriesItem?>,
    returnTabAfterSeriesDetailState: MutableState<AppNavTab?>,
    selectedMovieForDetailsState: MutableState<MovieItem?>,
    currentTabState: MutableState<AppNavTab>,
    isSeriesDetailOpenState: MutableState<Boolean>,
    item: HistoryItem
) {
    // Unlike the card handlers, a blocked history entry clears both pending items, so no item is
    // kept for after payment; the shown title prefers the series name.
    if (!hasActiveAccessNow()) {
        setBlockedCardTitle(blockedCardTitleState, item.seriesName?.takeIf { it.isNotBlank() } ?: item.title)
        setPendingMovie(pendingMovieAfterPaymentState, null)
        setPendingSeries(pendingSeriesAfterPaymentState, null)
        setExpiredPaywallShown(showExpiredPaywallModalState, true)
        return
    }
    when (item.type) {
        ContentType.SERIES -> {
            val pair = findSeriesAndEpisodeForHistoryItem(item)
            val seriesItem = pair.first
            val seriesEpisodeItem = pair.second
            // Clears any movie selection so only the series detail is selected.
            setSelectedMovie(selectedMovieForDetailsState, null)
            // The return tab is recorded only when arriving from another tab; if already on
            // SERIES, the earlier return tab is left as it was.
            if (selectedTab(currentTabState) != AppNavTab.SERIES) {
                setReturnTabAfterSeriesDetail(returnTabAfterSeriesDetailState, selectedTab(currentTabState))
            }
            setSelectedSeries(selectedSeriesForDetailsState, seriesItem)
            setDetailsOpen(isSeriesDetailOpenState, true)
            setCurrentTab(currentTabState, AppNavTab.SERIES)
            // Playback starts after the detail state and tab are set, using the entry's own stream
            // URL and title.
            playMedia(
                item.streamUrl,
                item.title,
                ContentType.SERIES,
                seriesItem,
                seriesEpisodeItem
            )
        }
        ContentType.MOVIE -> {
            val destinationMovie = findMovieForHistoryItem(item)
            // Series selection and return tab are cleared. If no movie is found, null is written
            // and the movie selection is cleared while playback still starts.
            setSelectedSeries(selectedSeriesForDetailsState, null)
            setReturnTabAfterSeriesDetail(returnTabAfterSeriesDetailState, null)
            setSelectedMovie(selectedMovieForDetailsState, destinationMovie)
            playMedia(
                item.streamUrl,
                item.title,
                ContentType.MOVIE,
                null,
                null
            )
        }
        ContentType.LIVE -> {
            // Live entries bypass playMedia and the detail state, going straight to onPlayStream.
            onPlayStream(item.streamUrl, item.title, ContentType.LIVE)
        }
    }
}

internal fun handleRouteNavigation(
    model: DalroTixViewModel,
    openMovieCardWithAccessCheck: (MovieItem) -> Unit,
    openSeriesCardWithAccessCheck: (SeriesItem) -> Unit,
    movies: SnapshotStateList<MovieItem>,
    playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    selectedMovieForDetailsState: MutableState<MovieItem?>,
    route: String
) {
    // Routes are matched by prefix in this order; a route matching none of them does nothing.
    when {
        route.startsWith("movie_details/") -> {
            val id = route.removePrefix("movie_details/")
            // Detail routes go through the access-checked openers, so a blocked user gets the same
            // paywall path as a card click. An id the view model cannot find is ignored.
            model.findMovieById(NavDestinations.parseMovieId(id))?.let { movie ->
                openMovieCardWithAccessCheck(movie)
            }
        }

        route.startsWith("series_details/") -> {
            val id = route.removePrefix("series_details/")
            model.findSeriesById(NavDestinations.parseSeriesId(id))?.let { series ->
                openSeriesCardWithAccessCheck(series)
            }
        }

        route.startsWith("player_screen/") -> {
            val stream = route.removePrefix("player_screen/")
            val decodedStream = NavDestinations.parseStreamUrl(stream)
            val selected = selectedMovie(selectedMovieForDetailsState)
            // A movie already selected for details supplies the title even if its stream differs
            // from the decoded one. Otherwise the first movie with the same streamUrl does, else
            // "Vídeo".
            val matchedMovie = selected ?: movies.find { it.streamUrl == decodedStream }
            val title = matchedMovie?.name ?: "Vídeo"
            playMedia(
                decodedStream,
                title,
                ContentType.MOVIE,
                null,
                null
            )
        }
    }
}

/**
 * Generic Boolean read for callers that don't use the named flag helpers above.
 */
internal fun readFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readIntState(state: MutableIntState): Int = state.intValue

private fun dismissExpiredPaywall(
    profileViewModel: ProfileViewModel,
    showExpiredPaywallModalState: MutableState<Boolean>
) {
    // Hides the modal first, then calls dismissPixDialog on the profile view model.
    setExpiredPaywallShown(showExpiredPaywallModalState, false)
    profileViewModel.dismissPixDialog()
}

private fun closeSearchScreen(
    model: DalroTixViewModel,
    showSearchScreenState: MutableState<Boolean>
) {
    // Hides the search screen and passes an empty query to the view model's search handler.
    setSearchShown(showSearchScreenState, false)
    model.onSearchQueryChanged("")
}

/**
 * Sets the user-addon page target to null; the brand, explore-key and movie-detail clear helpers
 * below do the same for their own state.
 */
private fun clearHomeUserAddonPageTarget(homeUserAddonPageTargetState: MutableState<UserAddonCatalogBundle?>) {
    setHomeUserAddonPageTarget(homeUserAddonPageTargetState, null)
}

private fun clearHomeBrandPageTarget(homeBrandPageTargetState: MutableState<Triple<CatalogGroup, String, String>?>) {
    setHomeBrandPageTarget(homeBrandPageTargetState, null)
}

private fun clearHomeExploreTargetKey(homeExploreTargetKeyState: MutableState<String?>) {
    setHomeExploreTargetKey(homeExploreTargetKeyState, null)
}

private fun clearSelectedMovieForDetails(selectedMovieForDetailsState: MutableState<MovieItem?>) {
    setSelectedMovie(selectedMovieForDetailsState, null)
}
