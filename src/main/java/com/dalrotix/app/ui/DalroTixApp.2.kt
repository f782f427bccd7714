package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.navigation.NavDestinations
import com.dalrotix.app.ui.screens.cleanM3uTitle
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import kotlin.sequences.sequence

// Flattens a home carousel into the sequence of its movies.
private fun carouselMovies(carousel: CategoryCarouselItem) = carousel.movies.asSequence()

private fun resolveSeriesAndEpisode(
    seriesList: SnapshotStateList<SeriesItem>,
    model: DalroTixViewModel,
    item: HistoryItem
): Pair<SeriesItem, EpisodeItem?> {
    // Series name: the history seriesName if not blank, else the title text before " - " ("Show -
    // Pilot" gives "Show"), else the whole title.
    val targetSeriesName =
        (item.seriesName?.takeIf { it.isNotBlank() } ?: item.title.substringBefore(" - ").trim().ifBlank { item.title })
    val targetSeriesNameClean = cleanM3uTitle(targetSeriesName)

    // The passed list comes before the model's series, so on a match in both, the first lookups
    // below return the passed list's entry.
    val allKnownSeries = sequence {
        yieldAll(seriesList)
        yieldAll(model.seriesList)
    }.toList()

    val seriesById = item.contentId.takeIf { it.isNotBlank() }?.let { model.findSeriesById(it) }
    // Matches a series by one of its episodes, comparing contentId and streamUrl; blank values
    // never match.
    val seriesByEpisodeMatch = allKnownSeries.firstOrNull { ks ->
        ks.seasons.any { s ->
            s.episodes.any { ep ->
                (item.contentId.isNotBlank() && ep.id == item.contentId) ||
                    (item.streamUrl.isNotBlank() && ep.streamUrl == item.streamUrl)
            }
        }
    }
    val seriesByName = allKnownSeries.find { ks ->
        ks.name.equals(targetSeriesName, ignoreCase = true) ||
            (targetSeriesNameClean.isNotBlank() && cleanM3uTitle(ks.name)
                .equals(targetSeriesNameClean, ignoreCase = true))
    }
    // Lookup order: id, then episode match, then name. An earlier hit wins even if a later lookup
    // would pick another series.
    val seriesByIdKeyMatch = seriesById ?: seriesByEpisodeMatch ?: seriesByName
    // Nothing known matches: build a placeholder series from the history entry itself.
    val finalSeries = seriesByIdKeyMatch ?: run {
        val suffixRegex = Regex("_[ST]\\d+", RegexOption.IGNORE_CASE)
        // "tmdb_tv_123" or "tmdbseries-123" give "123"; without that form, leading digits before
        // "_S2" or at the end give it ("123_S2" gives "123").
        val tmdbTvId = Regex("tmdb[_-]?(?:tv|series|s)[_-]?(\\d+)", RegexOption.IGNORE_CASE)
            .find(item.contentId)?.groupValues?.getOrNull(1)
            ?: Regex("^(\\d+)(?:_[ST]\\d+|$)", RegexOption.IGNORE_CASE)
                .find(item.contentId)?.groupValues?.getOrNull(1)
        // The raw contentId is used as the id only if it is not a URL and has no _S or _T number
        // suffix, since those point at an episode. Otherwise the id comes from the name's hash, so
        // the same name gives the same id.
        val safeItemSeriesId = tmdbTvId?.let { "tmdb_tv_$it" }
            ?: item.contentId.takeIf {
                it.isNotBlank() &&
                    !it.startsWith("http", true) &&
                    !suffixRegex.containsMatchIn(it)
            }
            ?: "hist_series_${targetSeriesName.hashCode()}"
        SeriesItem(
            id = safeItemSeriesId,
            name = targetSeriesName,
            posterUrl = item.posterUrl,
            category = item.category?.takeIf { it.isNotBlank() } ?: "Séries",
            backdropUrl = item.posterUrl
        )
    }
    // Reads "S2 E5", "T2:E5" or "S2xE5" from seasonEpisode as season 2, episode 5. Without it,
    // reads "_S2E5" or "_T2-E5" from contentId.
    val seasonEpisodeMatch = item.seasonEpisode?.let {
        Regex("[ST](\\d+)[:\\s.x-]*E(\\d+)", RegexOption.IGNORE_CASE).find(it)
    } ?: Regex("_[ST](\\d+)[_-]?E(\\d+)", RegexOption.IGNORE_CASE).find(item.contentId)
    val seasonNumFromHistory = seasonEpisodeMatch?.groupValues?.getOrNull(1)?.toIntOrNull()
    val epNumFromHistory = seasonEpisodeMatch?.groupValues?.getOrNull(2)?.toIntOrNull()
    // A placeholder series has no seasons, so it always falls through to the synthesized episode.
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
            if (seasonNum != null && episodeNum != null) {
                // With a blank contentId the id is built from the series id, e.g.
                // "tmdb_tv_123_S2E5".
                EpisodeItem(
                    id = item.contentId.ifBlank { "${finalSeries.id}_S${seasonNum}E${episodeNum}" },
                    name = item.title.substringAfter(" - ", "").trim().ifBlank { "Episódio $episodeNum" },
                    seasonNum = seasonNum,
                    episodeNum = episodeNum,
                    streamUrl = item.streamUrl,
                    posterUrl = item.posterUrl
                )
            } else {
                // Without both season and episode numbers there is no episode, and playback gets
                // only the series.
                null
            }
        }
    return finalSeries to finalEpisode
}

private fun handleHistoryItemClick(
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
    // Without access, both pending targets are cleared and the paywall is shown; nothing plays.
    if (!hasActiveAccessNow()) {
        setBlockedCardTitle(blockedCardTitleState, item.seriesName?.takeIf { it.isNotBlank() } ?: item.title)
        setPendingMovieAfterPayment(pendingMovieAfterPaymentState, null)
        setPendingSeriesAfterPayment(pendingSeriesAfterPaymentState, null)
        setShowExpiredPaywallModal(showExpiredPaywallModalState, true)
        return
    }
    when (item.type) {
        ContentType.SERIES -> {
            val pair = findSeriesAndEpisodeForHistoryItem(item)
            val seriesItem = pair.first
            val seriesEpisodeItem = pair.second
            setSelectedMovieForDetails(selectedMovieForDetailsState, null)
            // The return tab is only recorded when coming from another tab. Reopening from SERIES
            // keeps the earlier return tab.
            if (currentTabOf(currentTabState) != AppNavTab.SERIES) {
                setReturnTabAfterSeriesDetail(returnTabAfterSeriesDetailState, currentTabOf(currentTabState))
            }
            setSelectedSeriesForDetails(selectedSeriesForDetailsState, seriesItem)
            setSeriesDetailOpen(isSeriesDetailOpenState, true)
            setCurrentTab(currentTabState, AppNavTab.SERIES)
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
            setSelectedSeriesForDetails(selectedSeriesForDetailsState, null)
            // Movies clear the series return tab, so no series detail state is left behind.
            setReturnTabAfterSeriesDetail(returnTabAfterSeriesDetailState, null)
            setSelectedMovieForDetails(selectedMovieForDetailsState, destinationMovie)
            playMedia(
                item.streamUrl,
                item.title,
                ContentType.MOVIE,
                null,
                null
            )
        }
        // Live streams touch no detail or tab state.
        ContentType.LIVE -> {
            onPlayStream(item.streamUrl, item.title, ContentType.LIVE)
        }
    }
}

private fun handleRouteNavigation(
    model: DalroTixViewModel,
    openMovieCardWithAccessCheck: (MovieItem) -> Unit,
    openSeriesCardWithAccessCheck: (SeriesItem) -> Unit,
    movies: SnapshotStateList<MovieItem>,
    playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    selectedMovieForDetailsState: MutableState<MovieItem?>,
    route: String
) {
    when {
        route.startsWith("movie_details/") -> {
            val id = route.removePrefix("movie_details/")
            // Ids with no known movie or series are ignored.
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
            val selected = selectedMovieForDetailsOf(selectedMovieForDetailsState)
            // A selected movie takes precedence over the URL lookup, even when its stream differs
            // from the route's. With no match the title is "Vídeo".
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

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun dismissExpiredPaywall(
    profileViewModel: ProfileViewModel,
    showExpiredPaywallModalState: MutableState<Boolean>
) {
    setShowExpiredPaywallModal(showExpiredPaywallModalState, false)
    // Hiding the paywall also closes the Pix dialog.
    profileViewModel.dismissPixDialog()
}

private fun closeSearchScreen(
    model: DalroTixViewModel,
    showSearchScreenState: MutableState<Boolean>
) {
    setShowSearchScreen(showSearchScreenState, false)
    // Closing search also resets the query to empty.
    model.onSearchQueryChanged("")
}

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
    setSelectedMovieForDetails(selectedMovieForDetailsState, null)
}
