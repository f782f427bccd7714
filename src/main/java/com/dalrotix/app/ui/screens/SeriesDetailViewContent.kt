/*
 * Renders a series detail screen for phone and TV. While the series has no seasons it shows a
 * scrollable header with a loading spinner. Otherwise it shows a lazy list with the header, a
 * sticky season selector and the current season's episodes, laid out as a two-column grid on wide
 * screens. A floating back/share/trailer bar sits over the content while no episode is selected.
 * Tapping an episode writes it into selectedEpisodeForStreams, which hides the bar, installs a
 * back handler and opens the episode sheet, whose play callback forwards an updated episode to
 * onPlayEpisode. Season switches go through caller-owned MutableStates and the listFadeAlpha
 * animatable, and explicit focus requesters link the bar, header, selector and first episode for
 * D-pad navigation.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every value comes from the caller. It writes only
 * selectedEpisodeForStreams, targetSeasonIndex, transitionJob, displayedSeasonIndex,
 * seasonSwitchTimestamp and listFadeAlpha. Index values such as safeTargetIndex and
 * safeDisplayedIndex are read as given and never recomputed here.
 */
class SeriesDetailViewContent(
    private val series: SeriesItem,
    private val seriesLazyListState: LazyListState,
    private val selectedEpisodeForStreams: MutableState<EpisodeItem?>,
    private val selectedEpisodeHistory: HistoryItem?,
    private val onBack: () -> Unit,
    private val currentSeason: SeasonItem?,
    private val resumeEpisode: EpisodeItem?,
    private val resumePlaybackPosition: Long,
    private val resumeDuration: Long,
    private val isResumePartial: Boolean,
    private val resumeButtonFocusRequester: FocusRequester,
    private val seriesBackFocusRequester: FocusRequester,
    private val firstSeasonFocusRequester: FocusRequester,
    private val firstEpisodeFocusRequester: FocusRequester,
    private val scrollToSeriesTop: () -> Unit,
    private val safeTargetIndex: Int,
    private val currentFeedbackSeason: SeasonItem?,
    private val coroutineScope: CoroutineScope,
    private val targetSeasonIndex: MutableState<Int>,
    private val transitionJob: MutableState<Job?>,
    private val isReducedMotion: Boolean,
    private val listFadeAlpha: Animatable<Float, AnimationVector1D>,
    private val displayedSeasonIndex: MutableState<Int>,
    private val seasonSwitchTimestamp: MutableState<Long>,
    private val safeDisplayedIndex: Int,
    private val history: List<HistoryItem>,
    private val seriesHeaderDownTarget: FocusRequester,
    private val seriesShareFocusRequester: FocusRequester,
    private val seriesTrailerFocusRequester: FocusRequester,
    private val context: Context,
    private val onPlayEpisode: (SeriesItem, EpisodeItem) -> Unit
) {

    // Builds a plain-text ACTION_SEND with the series name as subject and a fixed Portuguese
    // message as body. It is wrapped in a chooser, so the user is asked for a target app each time
    // instead of a default being reused.
    private fun shareIntent(): Intent {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, series.name)
        share.putExtra(Intent.EXTRA_TEXT, "Confira \"${series.name}\" no DalroTix!")
        return Intent.createChooser(share, "Compartilhar série")
    }

    private fun openTrailer(context: Context, series: SeriesItem) {
        // A null year becomes an empty string, and trim only strips the ends of the string.
        // Uri.encode then percent-encodes the spaces, so name "Dark" and year 2017 give
        // "Dark%202017%20trailer%20oficial" as the search_query value.
        val query = Uri.encode("${series.name} ${series.year ?: ""} trailer oficial".trim())
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.youtube.com/results?search_query=$query")
        )
        // Any exception from startActivity is swallowed, for example when no app can handle the
        // URL, so the click then does nothing visible.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    // Operator invoke lets a caller render an instance like a composable call, passing its
    // BoxWithConstraintsScope. The scope is read only for maxWidth.
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // A width of 600dp or more switches the episode list to two cards per row. Below that it
        // shows one card per row.
        val isWide = boxScope.maxWidth >= 600.dp
        // An empty seasons list is treated as still loading. This branch uses a plain scrolling
        // Column, so the header gets no resume episode and a no-op resume click.
        if (series.seasons.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SeriesDetailHeader(
                    series = series,
                    resumeEpisode = null,
                    onResumeClick = {},
                    onBack = onBack
                )
                Box(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = orangePrimary)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "Carregando temporadas e episódios...",
                            color = Color.Gray,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        } else {
            // The caller-supplied LazyListState keeps the scroll position across recompositions of
            // this content. All rows come from addSeriesContent.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = seriesLazyListState,
                contentPadding = PaddingValues(bottom = 32.dp),
                content = { addSeriesContent(isWide) }
            )
        }

        // The top bar is emitted after the list content and only while no episode sheet is open.
        // Opening the sheet therefore removes these buttons and their focus targets.
        if (selectedEpisodeForStreams.value == null) {
            // In D-pad mode the bar is pushed down an extra 46dp below the status bar padding.
            val isDpadActive by TvUiUtils.isDpadModeActive()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(top = if (isDpadActive) 46.dp else 0.dp)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(40.dp)
                        .focusRequester(seriesBackFocusRequester)
                        .focusProperties {
                            // Up is blocked only when D-pad mode is off. Left is always blocked,
                            // so focus cannot wrap off the start of the bar. Focusing any bar
                            // button calls scrollToSeriesTop so the header is visible beneath it.
                            if (!isDpadActive) up = FocusRequester.Cancel
                            left = FocusRequester.Cancel
                            right = seriesShareFocusRequester
                            down = seriesHeaderDownTarget
                        }
                        .tvFocusable(shape = CircleShape, scaleOnFocus = 1.08f, onFocusChange = { f -> if (f) scrollToSeriesTop() })
                        .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                        .border(0.8.dp, Color.White.copy(alpha = 0.22f), CircleShape)
                ) {
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = "Voltar",
                        tint = Color.White,
                        modifier = Modifier.size(18.dp)
                    )
                }

                // Compartilhar e trailer
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The share click starts the chooser directly, without the try/catch used for
                    // the trailer.
                    IconButton(
                        onClick = { context.startActivity(shareIntent()) },
                        modifier = Modifier
                            .size(40.dp)
                            .focusRequester(seriesShareFocusRequester)
                            .focusProperties {
                                // The middle button links left to back and right to trailer. Up is
                                // always cancelled, and down goes to the same header target as the
                                // other two buttons.
                                up = FocusRequester.Cancel
                                left = seriesBackFocusRequester
                                right = seriesTrailerFocusRequester
                                down = seriesHeaderDownTarget
                            }
                            .tvFocusable(shape = CircleShape, scaleOnFocus = 1.08f, onFocusChange = { f -> if (f) scrollToSeriesTop() })
                            .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                            .border(0.8.dp, Color.White.copy(alpha = 0.22f), CircleShape)
                    ) {
                        Icon(
                            Icons.Default.Share,
                            contentDescription = "Compartilhar",
                            tint = Color.White,
                            modifier = Modifier.size(18.dp)
                        )
                    }

                    IconButton(
                        onClick = { openTrailer(context, series) },
                        modifier = Modifier
                            .size(40.dp)
                            .focusRequester(seriesTrailerFocusRequester)
                            .focusProperties {
                                // The trailer button is the rightmost, so right is cancelled to
                                // keep focus inside the bar.
                                up = FocusRequester.Cancel
                                left = seriesShareFocusRequester
                                right = FocusRequester.Cancel
                                down = seriesHeaderDownTarget
                            }
                            .tvFocusable(shape = CircleShape, scaleOnFocus = 1.08f, onFocusChange = { f -> if (f) scrollToSeriesTop() })
                            .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                            .border(0.8.dp, Color.White.copy(alpha = 0.22f), CircleShape)
                    ) {
                        Icon(
                            Icons.Default.PlayArrow,
                            contentDescription = "Trailer",
                            tint = Color.White,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }
        }

        // BackHandler is registered only while this branch is composed. While the sheet is open,
        // the system back closes it by clearing the selection instead of leaving the screen.
        if (selectedEpisodeForStreams.value != null) {
            // Voltar fecha os streams
            BackHandler {
                selectedEpisodeForStreams.value = null
            }

            // Read after the null check in the same composition pass. Clearing the selection
            // recomposes this block away.
            val ep = selectedEpisodeForStreams.value!!
            // onPlay re-reads the current selection when it fires, not ep, and copies it with the
            // chosen title, stream URL and fallback lists. The selection is not cleared here
            // before onPlayEpisode runs.
            EpisodeDetailsSheet(
                series = series,
                episode = ep,
                history = selectedEpisodeHistory,
                onDismiss = { selectedEpisodeForStreams.value = null },
                onPlay = { streamUrl, title, fallbackUrls, fallbackLabels ->
                    val updatedEp = selectedEpisodeForStreams.value!!.copy(
                        title = title,
                        streamUrl = streamUrl,
                        fallbackUrls = fallbackUrls,
                        fallbackLabels = fallbackLabels
                    )

                    onPlayEpisode(series, updatedEp)
                }
            )
        }
    }

    // Clicking any card selects that episode, which opens the sheet in invoke. Only the entry
    // flagged as first gets firstEpisodeFocusRequester and an up link to the first season chip.
    @Composable
    private fun EpisodeEntry(episode: EpisodeItem, isFirst: Boolean, modifier: Modifier = Modifier) {
        EpisodeCard(
            series = series,
            episode = episode,
            history = history,
            onClick = { selectedEpisodeForStreams.value = episode },
            modifier = if (isFirst) {
                modifier
                    .focusRequester(firstEpisodeFocusRequester)
                    .focusProperties { up = firstSeasonFocusRequester }
            } else {
                modifier
            }
        )
    }

    // stickyHeader needs the experimental opt-in. Items are added in order: header, pinned season
    // selector, then either episode rows or one blank placeholder.
    @OptIn(ExperimentalFoundationApi::class)
    private fun LazyListScope.addSeriesContent(isWide: Boolean) {
        // Cabeçalho da série
        item {
            // Resume does not play directly: it selects resumeEpisode, so the user still picks a
            // stream in the sheet. Nothing happens when resumeEpisode is null.
            SeriesDetailHeader(
                series = series,
                resumeEpisode = resumeEpisode,
                resumePlaybackPosition = resumePlaybackPosition,
                resumeDuration = resumeDuration,
                isResumePartial = isResumePartial,
                onResumeClick = { resumeEpisode?.let { selectedEpisodeForStreams.value = it } },
                onBack = onBack,
                resumeButtonFocusRequester = resumeButtonFocusRequester,
                seriesBackFocusRequester = seriesBackFocusRequester,
                firstSeasonFocusRequester = firstSeasonFocusRequester,
                firstEpisodeFocusRequester = firstEpisodeFocusRequester,
                scrollToSeriesTop = scrollToSeriesTop
            )
        }

        // Seletor de temporadas fixo no topo
        stickyHeader {
            // The selector highlights safeTargetIndex, which updates at once on a tap, while rows
            // still show the displayed season until the fade swaps it. Up goes to the resume
            // button only when one exists, else to back. Down goes to the first episode only if
            // the current season has episodes, else focus searches normally.
            SeasonSelector(
                seasons = series.seasons,
                selectedIndex = safeTargetIndex,
                feedbackSeason = currentFeedbackSeason,
                firstSeasonFocusRequester = firstSeasonFocusRequester,
                upFocusRequester = if (resumeEpisode != null) resumeButtonFocusRequester else seriesBackFocusRequester,
                downFocusRequester = if (currentSeason?.episodes?.isNotEmpty() == true) firstEpisodeFocusRequester else FocusRequester.Default,
                onFocused = scrollToSeriesTop,
                onSeasonSelected = { index ->
                    // Troca de temporada com fade da lista
                    targetSeasonIndex.value = index
                    transitionJob.value?.cancel()
                    transitionJob.value = coroutineScope.launch {
                        // The target index is set before the job launches, so the selector
                        // responds immediately. Cancelling the previous job stops a half-finished
                        // fade, and the new job animates from whatever alpha remains. With reduced
                        // motion there is no fade out, and alpha snaps to 1 after the swap. The
                        // timestamp is written only once the displayed index has changed.
                        if (!isReducedMotion) listFadeAlpha.animateTo(0f)
                        displayedSeasonIndex.value = index
                        seasonSwitchTimestamp.value = System.currentTimeMillis()
                        if (isReducedMotion) listFadeAlpha.snapTo(1f) else listFadeAlpha.animateTo(1f)
                    }
                }
            )
        }

        // Episódios da temporada selecionada
        if (currentSeason != null && currentSeason.episodes.isNotEmpty()) {
            // This episode decides which entry receives the first-episode focus requester, in both
            // the grid and the single-column layouts.
            val firstEpisode = currentSeason.episodes.first()
            if (isWide) {
                // Tela larga: grade de 2 colunas
                val chunked = currentSeason.episodes.chunked(2)
                // chunked(2) turns five episodes into rows [1,2], [3,4], [5]. Keys prefix the
                // row's first episode id with the displayed season index, e.g. "1_abc", so
                // switching seasons produces new keys even if ids repeat across seasons.
                items(chunked, key = { row -> "${safeDisplayedIndex}_${row.first().id}" }) { row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .graphicsLayer { alpha = listFadeAlpha.value },
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Each card in the row takes weight 1, splitting the width equally between
                        // the two cards.
                        row.forEach { episode ->
                            EpisodeEntry(episode, episode == firstEpisode, Modifier.weight(1f))
                        }
                        // A final odd row holds one card, so a weighted Spacer fills the empty
                        // slot and keeps that card at half width instead of stretching it.
                        if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
                    }
                }
            } else {
                // The single-column layout uses the same key scheme as the grid. Alpha is read
                // inside graphicsLayer, so each fade frame updates the layer without recomposing
                // the cards.
                items(currentSeason.episodes, key = { "${safeDisplayedIndex}_${it.id}" }) { episode ->
                    EpisodeEntry(
                        episode,
                        episode == firstEpisode,
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .graphicsLayer { alpha = listFadeAlpha.value }
                    )
                }
            }
        } else {
            // A season with no episodes, or no current season, gets an empty padded Text. It
            // reserves space below the selector and fades with the list.
            item {
                Text(
                    "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp)
                        .graphicsLayer { alpha = listFadeAlpha.value }
                )
            }
        }
    }
}
