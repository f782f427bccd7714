/*
 * Draws the details screen's stream area from one DetailsStreamsUiState. It shows a header with a
 * progress badge, a lazy row of provider tab chips, and a plain column of cards for the selected
 * tab. Tab picks go back through onSelectTab, and cards reach onStreamClick through
 * streamItemClick and streamItemSecondaryClick. Each chip and card draws its own focus outline
 * from its own interaction source. The recompose functions call each composable again with
 * arguments received in type-erased form.
 */
package com.dalrotix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.ui.screens.recompose
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.DetailsStreamsUiState
import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

/**
 * Stream list of the details screen: a row of provider tabs ("Tudo" and one per provider, each
 * with its count) over the streams of the selected tab. While sources still answer, the header
 * counts how many have. [onStreamClick] gets the stream and false for a click (or its play button),
 * true for a long press.
 */
@Composable
fun StreamsSection(
    state: DetailsStreamsUiState,
    onSelectTab: (ProviderFilterTab) -> Unit,
    onStreamClick: (MediaStreamItem, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children are spaced 10.dp apart: header, tab row, then the stream column.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Fontes disponíveis",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // Example: with 3 of 7 sources answered the badge reads "3/7". Once isLoading is false
            // the badge disappears, whatever the counts are.
            if (state.isLoading) {
                Spacer(Modifier.width(8.dp))
                StreamBadge("${state.completedSources}/${state.totalSources}", orangePrimary)
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // streamsListContent emits the chips into this row's LazyListScope and sets their keys
            // and content types.
            streamsListContent(state, onSelectTab, this)
        }
        // Only the selected tab's visibleStreams are checked, so an empty tab shows the empty text
        // even when other tabs have streams.
        if (state.visibleStreams.isEmpty()) {
            StreamsEmptyContent(state.isLoading)
        } else {
            // A plain column: the section sits inside the details screen's own scrolling list.
            state.visibleStreams.forEach { item ->
                key(item.id) {
                    // remember is keyed on both the callback and the item. The card gets the same
                    // lambda instances across recompositions until either one changes, and
                    // key(item.id) keeps each card's remembered state with its stream when the
                    // list reorders.
                    MediaStreamItemCard(
                        item = item,
                        onClick = remember(onStreamClick, item) { { streamItemClick(onStreamClick, item) } },
                        onLongClick = remember(onStreamClick, item) { { streamItemSecondaryClick(onStreamClick, item) } },
                    )
                }
            }
        }
    }
}

/** The tab chips, keyed by tab id; every chip shares one content type. */
internal fun streamsListContent(state: DetailsStreamsUiState, onSelectTab: Function1<*, *>, scope: LazyListScope) {
    val tabs = state.providerTabs
    @Suppress("UNCHECKED_CAST")
    val tabItem = StreamsSectionTabItem(tabs, state, onSelectTab as (ProviderFilterTab) -> Unit)
    // count is tabs.size, so item indices run from 0 to tabs.size - 1.
    scope.items(
        count = tabs.size,
        key = StreamsSectionItemKey(::providerTabValue, tabs),
        contentType = StreamsSectionContentType(StreamsSectionDefaultContentType, tabs),
    ) { index -> tabItem(this, index) }
}

/**
 * Tab ids must be distinct, because a lazy list rejects two items with the same key.
 */
internal fun providerTabValue(tab: ProviderFilterTab): Any = tab.id

/**
 * The callback is cast back to (MediaStreamItem, Boolean); false marks a plain click.
 */
@Suppress("UNCHECKED_CAST")
internal fun streamItemClick(callback: Function2<*, *, *>, item: MediaStreamItem) {
    (callback as (MediaStreamItem, Boolean) -> Unit)(item, false)
}

/**
 * true marks a long press.
 */
@Suppress("UNCHECKED_CAST")
internal fun streamItemSecondaryClick(callback: Function2<*, *, *>, item: MediaStreamItem) {
    (callback as (MediaStreamItem, Boolean) -> Unit)(item, true)
}

/** One provider tab: label and stream count, orange while selected, outlined while focused. */
@Composable
fun ProviderFilterTabChip(tab: ProviderFilterTab, selected: Boolean, onClick: () -> Unit) {
    // The same source is passed to Surface, so focused follows this chip's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // A 999.dp corner radius turns the chip into a pill at its height.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(999.dp),
        color = if (selected) orangePrimary else Color.White.copy(alpha = 0.08f),
        border = if (focused) BorderStroke(2.dp, Color.White) else null,
        interactionSource = interactionSource,
    ) {
        Text(
            text = "${tab.label} (${tab.streamCount})",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
        )
    }
}

/** Focus rules every stream card shares. */
internal object MediaStreamItemCardContent {
    /** The play button takes no D-pad focus: the card is the one stop, and OK on it plays. */
    fun applyFocusProperties(focusProperties: FocusProperties) {
        // Only focus is disabled; a touch on the button still runs its onClick.
        focusProperties.canFocus = false
    }
}

/**
 * One stream: provider and quality, title, then audio, ranking badge and tags. A click or the play
 * button runs [onClick]; a long press runs [onLongClick].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MediaStreamItemCard(item: MediaStreamItem, onClick: () -> Unit, onLongClick: () -> Unit) {
    // The same source is handed to combinedClickable below, so the border reacts to the card's own
    // focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF141722))
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) Color.White else Color.White.copy(alpha = 0.08f),
                shape,
            )
            .combinedClickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the width left after the spacer and the button, which
        // keeps the button at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${item.providerName} • ${item.quality}",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank title is skipped, so the spacer follows the header line directly.
            if (item.title.isNotBlank()) {
                Text(
                    text = item.title,
                    color = Color(0xFFCBD5E1),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                StreamBadge(item.audio, Color(0xFF38BDF8))
                // The ranking badge appears only for a non-null, non-blank smartBadge. The tags
                // follow it, one badge each.
                item.smartBadge?.takeIf { it.isNotBlank() }?.let { StreamBadge(it, orangePrimary) }
                item.tags.forEach { StreamBadge(it, Color(0xFF9CA3AF)) }
            }
        }
        Spacer(Modifier.width(10.dp))
        // The button runs the same onClick as the card body, so both lead to a plain click.
        Button(
            onClick = onClick,
            modifier = Modifier.focusProperties { MediaStreamItemCardFocusLambda()(this) },
            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        ) {
            MediaStreamItemCardIcon(item).invoke(this)
        }
    }
}

/** A small label in [color] on a tint of the same color. */
@Composable
fun StreamBadge(text: String, color: Color) {
    // The background is the label color at 14% alpha, so each badge is tinted by its own color.
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/** Shown when the selected tab has no stream: still searching, or nothing found. */
@Composable
fun StreamsEmptyContent(isLoading: Boolean) {
    // isLoading picks between the searching text and the nothing-found text.
    Text(
        text = if (isLoading) "Buscando fontes…" else "Nenhuma fonte encontrada para este título.",
        color = Color(0xFF9CA3AF),
        fontSize = 13.sp,
        modifier = Modifier.padding(vertical = 8.dp),
    )
}

// Restart entries of the composables above, with the arguments their lambda classes captured.

internal fun recomposeLabel(text: String, value: Long, changed: Int, composer: Composer, flags: Int) =
    recompose(composer, flags) { StreamBadge(text, Color(value.toULong())) }

/**
 * Redraws StreamsEmptyContent with the captured flag through recompose.
 */
internal fun recomposeFlagContent(flag: Boolean, changed: Int, composer: Composer, flags: Int) =
    recompose(composer, flags) { StreamsEmptyContent(flag) }

/**
 * Both callbacks are cast back to their declared function types before StreamsSection is called
 * again with the same state and modifier.
 */
@Suppress("UNCHECKED_CAST")
internal fun recomposeStreamsSection(
    state: DetailsStreamsUiState,
    tabCallback: Function1<*, *>,
    streamCallback: Function2<*, *, *>,
    modifier: Modifier,
    changed: Int,
    defaults: Int,
    composer: Composer,
    flags: Int,
) = recompose(composer, flags) {
    StreamsSection(
        state,
        tabCallback as (ProviderFilterTab) -> Unit,
        streamCallback as (MediaStreamItem, Boolean) -> Unit,
        modifier,
    )
}

/**
 * The two Function0 actions are cast back to () -> Unit for the card's click and long press.
 */
@Suppress("UNCHECKED_CAST")
internal fun recomposeMediaStreamItemCard(
    item: MediaStreamItem,
    primaryAction: Function0<*>,
    secondaryAction: Function0<*>,
    changed: Int,
    composer: Composer,
    flags: Int,
) = recompose(composer, flags) {
    MediaStreamItemCard(item, primaryAction as () -> Unit, secondaryAction as () -> Unit)
}

/**
 * onClick is cast back to () -> Unit, and the chip is redrawn with the same tab and selection.
 */
@Suppress("UNCHECKED_CAST")
internal fun recomposeProviderTab(
    tab: ProviderFilterTab,
    selected: Boolean,
    onClick: Function0<*>,
    changed: Int,
    composer: Composer,
    flags: Int,
) = recompose(composer, flags) { ProviderFilterTabChip(tab, selected, onClick as () -> Unit) }
