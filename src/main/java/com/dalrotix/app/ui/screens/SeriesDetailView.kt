/*
 * Shows a series' details on a TV screen. SeriesDetailView keeps the screen state: the episode
 * whose sources are open, the chosen and the shown season index, a fade animation, and focus
 * requesters. It hands all of it to SeriesDetailViewContent and lays a favourite toggle on top.
 * The resume point comes from matching watch history to episodes by id or by non-blank stream URL
 * and taking the newest entry; the same match gives each episode card its badge. The header,
 * season chips and episode cards take focus requesters that steer D-pad up and down between them.
 * EpisodeDetailsSheet loads an episode's sources through DetailsViewModel and reports the chosen
 * URL and its fallbacks to onPlay.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.components.StreamsSection
import com.dalrotix.app.ui.theme.DarkBackground
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.viewmodel.DetailsViewModel
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Details of a series: header with the resume action, season selector, the episodes of the shown
 * season, share and trailer (SeriesDetailViewContent). Picking an episode opens its sources.
 * [onToggleFavorite] is null where the caller offers no favourite.
 */
@Composable
fun SeriesDetailView(
    series: SeriesItem,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    history: List<HistoryItem>,
    onPlayEpisode: (SeriesItem, EpisodeItem) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Keyed on the series id, so opening another series starts with no episode sheet open; while
    // an episode is set here, the favourite toggle below is hidden.
    val selectedEpisodeForStreams = remember(series.id) { mutableStateOf<EpisodeItem?>(null) }
    // The newest history entry of any episode of this series is where the user resumes.
    val resume = remember(series, history) { findResumeEpisode(series, history) }
    // Both halves are null when no episode of this series appears in the history, and then the
    // header shows no resume button.
    val resumeEpisode = resume?.first
    val resumeHistory = resume?.second
    // Index of the first season that holds the resume episode by id; indexOfFirst gives -1 when
    // none does, and takeIf turns that into 0, as for no resume at all. It seeds the states below,
    // which are keyed on series.id, so a later history change does not move the chosen season.
    val initialSeason = resumeEpisode?.let { ep -> series.seasons.indexOfFirst { s -> s.episodes.any { it.id == ep.id } } }
        ?.takeIf { it >= 0 } ?: 0
    // The season the user picked; it is passed out as the season being switched to.
    val targetSeasonIndex = remember(series.id) { mutableStateOf(initialSeason) }
    // The season whose episodes are passed on as currentSeason; it starts equal to the target and
    // is handed on with the fade and the transition job separately from it.
    val displayedSeasonIndex = remember(series.id) { mutableStateOf(initialSeason) }
    // Not keyed on the series, so the job, the switch time and the fade value outlive a change of
    // series within the same composition.
    val transitionJob = remember { mutableStateOf<Job?>(null) }
    val seasonSwitchTimestamp = remember { mutableStateOf(0L) }
    val listFadeAlpha = remember { Animatable(1f) }
    val isReducedMotion by TvUiUtils.isLowEndTvHardware
    // With no seasons, size - 1 is -1 and would make coerceIn(0, -1) throw; clamping the upper
    // bound to 0 keeps the range valid, and getOrNull(0) then gives a null season.
    val lastSeason = (series.seasons.size - 1).coerceAtLeast(0)
    // Clamps stored indices to the real seasons: with 3 seasons a stored 5 becomes 2 and a
    // negative one becomes 0.
    val safeTargetIndex = targetSeasonIndex.value.coerceIn(0, lastSeason)
    val safeDisplayedIndex = displayedSeasonIndex.value.coerceIn(0, lastSeason)
    // Each requester is remembered so the same instance survives recomposition; the modifiers that
    // attach and target them must all see one object.
    val resumeButtonFocusRequester = remember { FocusRequester() }
    val seriesBackFocusRequester = remember { FocusRequester() }
    val firstSeasonFocusRequester = remember { FocusRequester() }
    val firstEpisodeFocusRequester = remember { FocusRequester() }
    val seriesShareFocusRequester = remember { FocusRequester() }
    val seriesTrailerFocusRequester = remember { FocusRequester() }
    val selected = selectedEpisodeForStreams.value
    // Looked up only while an episode's sources are open; null otherwise.
    val selectedEpisodeHistory = selected?.let { episodeHistory(it, history) }

    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(DarkBackground)) {
        // The header's down target is the resume button when one is shown, else the first season
        // chip. The resume badge counts as partial only for an unfinished entry with a position
        // above 0; with no history the position and duration both fall back to 0.
        SeriesDetailViewContent(
            series = series,
            seriesLazyListState = listState,
            selectedEpisodeForStreams = selectedEpisodeForStreams,
            selectedEpisodeHistory = selectedEpisodeHistory,
            onBack = onBack,
            currentSeason = series.seasons.getOrNull(safeDisplayedIndex),
            resumeEpisode = resumeEpisode,
            resumePlaybackPosition = resumeHistory?.playbackPosition ?: 0L,
            resumeDuration = resumeHistory?.duration ?: 0L,
            isResumePartial = resumeHistory != null && !resumeHistory.isWatched && resumeHistory.playbackPosition > 0,
            resumeButtonFocusRequester = resumeButtonFocusRequester,
            seriesBackFocusRequester = seriesBackFocusRequester,
            firstSeasonFocusRequester = firstSeasonFocusRequester,
            firstEpisodeFocusRequester = firstEpisodeFocusRequester,
            scrollToSeriesTop = { coroutineScope.launch { listState.animateScrollToItem(0) } },
            safeTargetIndex = safeTargetIndex,
            currentFeedbackSeason = series.seasons.getOrNull(safeTargetIndex),
            coroutineScope = coroutineScope,
            targetSeasonIndex = targetSeasonIndex,
            transitionJob = transitionJob,
            isReducedMotion = isReducedMotion,
            listFadeAlpha = listFadeAlpha,
            displayedSeasonIndex = displayedSeasonIndex,
            seasonSwitchTimestamp = seasonSwitchTimestamp,
            safeDisplayedIndex = safeDisplayedIndex,
            history = history,
            seriesHeaderDownTarget = if (resumeEpisode != null) resumeButtonFocusRequester else firstSeasonFocusRequester,
            seriesShareFocusRequester = seriesShareFocusRequester,
            seriesTrailerFocusRequester = seriesTrailerFocusRequester,
            context = context,
            onPlayEpisode = onPlayEpisode,
        ).invoke(this)
        // Drawn after the content inside the same Box, so it sits on top of it; it appears only
        // when a toggle callback exists and no episode sheet is open.
        if (onToggleFavorite != null && selected == null) {
            TextButton(
                onClick = onToggleFavorite,
                modifier = Modifier.align(androidx.compose.ui.Alignment.TopCenter).padding(top = 12.dp),
            ) {
                Text(if (isFavorite) "♥ Favorito" else "♡ Favoritar", color = Color.White)
            }
        }
    }
}

/** The history entry of [episode]: same episode id, or same non-blank stream URL; newest first. */
internal fun episodeHistory(episode: EpisodeItem, history: List<HistoryItem>): HistoryItem? =
    history.filter { it.contentId == episode.id || (episode.streamUrl.isNotBlank() && it.streamUrl == episode.streamUrl) }
        .maxByOrNull { it.playedAt }

/** The episode of [series] watched last, with its history entry. */
internal fun findResumeEpisode(series: SeriesItem, history: List<HistoryItem>): Pair<EpisodeItem, HistoryItem>? =
    series.seasons.flatMap { it.episodes }
        .mapNotNull { ep -> episodeHistory(ep, history)?.let { ep to it } }
        .maxByOrNull { it.second.playedAt }

/**
 * The badge of an episode card: "Assistido" once watched, "Continuar 12:34" while part-way through,
 * none before it was started.
 */
internal fun episodeResumeLabel(entry: HistoryItem?): String? = when {
    // No history entry gives no badge.
    entry == null -> null
    // Checked before the position, so a watched episode shows "Assistido" even when a playback
    // position is still stored.
    entry.isWatched -> "Assistido"
    // Any "Parou em " prefix of the lastWatchedLabel text is dropped so it reads after "Continuar
    // "; a position of 0 or less with no watched flag falls to the else branch.
    entry.playbackPosition > 0 -> "Continuar " + lastWatchedLabel(entry.playbackPosition, 0).removePrefix("Parou em ")
    else -> null
}

/** Header of the series details: artwork, title, metadata, synopsis and the resume action. */
@Composable
internal fun SeriesDetailHeader(
    series: SeriesItem,
    resumeEpisode: EpisodeItem?,
    resumePlaybackPosition: Long = 0L,
    resumeDuration: Long = 0L,
    isResumePartial: Boolean = false,
    onResumeClick: () -> Unit,
    onBack: () -> Unit,
    resumeButtonFocusRequester: FocusRequester? = null,
    seriesBackFocusRequester: FocusRequester? = null,
    firstSeasonFocusRequester: FocusRequester? = null,
    firstEpisodeFocusRequester: FocusRequester? = null,
    scrollToSeriesTop: () -> Unit = {},
) {
    Column(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 72.dp, bottom = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The backdrop stands in when the series has no poster.
            CachedCoilPoster(series.posterUrl ?: series.backdropUrl, series.name, true, Modifier.width(120.dp).height(180.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(series.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // listOfNotNull drops missing fields and the filter drops blank ones before
                // joining. Example: year "2020", rating 8.1, no genre and 3 seasons give "2020 • ★
                // 8.1 • 3 temporadas"; zero seasons add nothing.
                val meta = listOfNotNull(
                    series.year,
                    series.rating?.let { "★ $it" },
                    series.genre,
                    series.seasons.size.takeIf { it > 0 }?.let { if (it == 1) "1 temporada" else "$it temporadas" },
                ).filter { it.isNotBlank() }.joinToString(" • ")
                // With every field missing or blank the metadata line is left out.
                if (meta.isNotEmpty()) Text(meta, color = Color(0xFF94A3B8), fontSize = 13.sp)
                series.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color(0xFFE2E8F0), fontSize = 13.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // The resume button exists only when some episode of this series is in the history.
        if (resumeEpisode != null) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onResumeClick,
                colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                modifier = Modifier
                    .then(if (resumeButtonFocusRequester != null) Modifier.focusRequester(resumeButtonFocusRequester) else Modifier)
                    .focusProperties {
                        // Up and down are overridden only when a requester is supplied; otherwise
                        // the default D-pad search picks the neighbour.
                        if (seriesBackFocusRequester != null) up = seriesBackFocusRequester
                        // Links the resume button's down to the chip that carries
                        // firstSeasonFocusRequester.
                        if (firstSeasonFocusRequester != null) down = firstSeasonFocusRequester
                    }
                    .onFocusChanged { if (it.isFocused) scrollToSeriesTop() },
            ) {
                // Season and episode numbers as "T2 E5".
                val where = "T${resumeEpisode.seasonNum} E${resumeEpisode.episodeNum}"
                // A partial entry shows "Continuar T2 E5 • " plus lastWatchedLabel of the position
                // and duration; otherwise the action reads "Assistir T2 E5".
                Text(
                    if (isResumePartial) "Continuar $where • " + lastWatchedLabel(resumePlaybackPosition, resumeDuration)
                    else "Assistir $where",
                )
            }
        }
    }
}

/** Row of season chips; the selected one is filled, [feedbackSeason] names the season being switched to. */
@Composable
internal fun SeasonSelector(
    seasons: List<SeasonItem>,
    selectedIndex: Int,
    feedbackSeason: SeasonItem?,
    firstSeasonFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    onFocused: () -> Unit,
    onSeasonSelected: (Int) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().background(DarkBackground).padding(vertical = 6.dp)) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The key joins the index with the season number, so two seasons sharing a number
            // still get distinct keys, which LazyRow requires.
            itemsIndexed(seasons, key = { index, season -> "${index}_${season.seasonNum}" }) { index, season ->
                val isSelected = index == selectedIndex
                // A blank season name falls back to "Temporada" and its number.
                val label = season.name.ifBlank { "Temporada ${season.seasonNum}" }
                // Only the first chip gets the leading inset and firstSeasonFocusRequester, which
                // is what the header's down target reaches. Focusing any chip calls onFocused, and
                // a click reports the chip's index, leaving the selection itself to the caller.
                Box(
                    modifier = Modifier
                        .padding(start = if (index == 0) 16.dp else 0.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (isSelected) OrangePrimary else Color.White.copy(alpha = 0.08f))
                        .then(if (index == 0) Modifier.focusRequester(firstSeasonFocusRequester) else Modifier)
                        .focusProperties {
                            // Every chip sends up and down to the same two targets, whichever chip
                            // holds focus.
                            up = upFocusRequester
                            down = downFocusRequester
                        }
                        .onFocusChanged { if (it.isFocused) onFocused() }
                        .clickable { onSeasonSelected(index) }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) {
                    Text(label, color = if (isSelected) Color.Black else Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Shows the episode count of the season being switched to, for example "12 episódios";
        // nothing when it is null.
        feedbackSeason?.let {
            Text(
                "${it.episodes.size} episódios",
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
                modifier = Modifier.padding(start = 16.dp, top = 4.dp),
            )
        }
    }
}

/** One episode: thumbnail, number and title, synopsis and its resume badge. */
@Composable
internal fun EpisodeCard(
    series: SeriesItem,
    episode: EpisodeItem,
    history: List<HistoryItem>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Local to each card and used only to draw the orange border.
    val focused = remember { mutableStateOf(false) }
    // Each card searches the whole history through episodeHistory, so the badge follows the id or
    // stream URL match, newest first.
    val label = episodeResumeLabel(episodeHistory(episode, history))
    // onFocusChanged sits before clickable so it reports the focus of the focus target that
    // clickable adds.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF151A28))
            .border(2.dp, if (focused.value) OrangePrimary else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The series backdrop stands in when the episode has no thumbnail.
        CachedCoilPoster(episode.thumbnail ?: series.backdropUrl, episode.title, false, Modifier.width(128.dp).height(72.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "${episode.episodeNum}. ${episode.title}",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            episode.overview?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color(0xFF94A3B8), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // No badge box at all when episodeResumeLabel returns null.
            if (label != null) {
                Box(modifier = Modifier.padding(top = 4.dp).clip(RoundedCornerShape(6.dp)).background(OrangePrimary)) {
                    EpisodeResumeTextContent(label).invoke()
                }
            }
        }
    }
}

/**
 * Sources of one episode (DetailsViewModel through StreamsSection). [onPlay] gets the chosen URL,
 * the title, and the other sources of the shown tab as fallbacks with their labels.
 */
@Composable
internal fun EpisodeDetailsSheet(
    series: SeriesItem,
    episode: EpisodeItem,
    history: HistoryItem?,
    onDismiss: () -> Unit,
    onPlay: (String, String, List<String>, List<String>) -> Unit,
) {
    val context = LocalContext.current
    // The view model comes from viewModel(), so it is held by the nearest ViewModelStoreOwner
    // rather than by this composable.
    val detailsViewModel: DetailsViewModel = viewModel()
    val state by detailsViewModel.streamsUiState.collectAsState()
    // Keyed on both ids, so picking another episode cancels the running load and starts a new one.
    LaunchedEffect(series.id, episode.id) {
        // The id is passed as an IMDb id only when it starts with "tt"; the TMDB id is whatever
        // extractTmdbIdFromString finds in it, and a blank stream URL is sent as no direct
        // fallback.
        detailsViewModel.loadStreamsForMedia(
            context = context,
            imdbId = series.id.takeIf { it.startsWith("tt") },
            tmdbId = TmdbApiClient.extractTmdbIdFromString(series.id),
            title = series.name,
            year = series.year,
            isSeries = true,
            seasonNum = episode.seasonNum,
            episodeNum = episode.episodeNum,
            directFallbackUrl = episode.streamUrl.takeIf { it.isNotBlank() },
        )
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        TextButton(onClick = onDismiss) { Text("Voltar", color = Color.White) }
        Text(
            "${series.name} • T${episode.seasonNum} E${episode.episodeNum}",
            color = Color(0xFF94A3B8),
            fontSize = 13.sp,
        )
        Text(episode.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        episodeResumeLabel(history)?.let { Text(it, color = OrangePrimary, fontSize = 13.sp) }
        // Direct play appears only when the episode has its own stream URL, and it passes the
        // episode's own fallback URLs and labels.
        if (episode.streamUrl.isNotBlank()) {
            Button(
                onClick = { onPlay(episode.streamUrl, episode.title, episode.fallbackUrls, episode.fallbackLabels) },
                colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
            ) { Text("Reproduzir") }
        }
        // On a stream click the fallbacks are the other visible streams of the shown tab in their
        // order, minus any with the chosen URL, so the URL list and the provider-name list stay
        // aligned index for index.
        StreamsSection(
            state = state,
            onSelectTab = { tab -> detailsViewModel.selectProviderTab(tab.id) },
            onStreamClick = { item, _ ->
                val others = state.visibleStreams.filter { it.streamUrl != item.streamUrl }
                onPlay(item.streamUrl, episode.title, others.map { it.streamUrl }, others.map { it.providerName })
            },
        )
    }
}
