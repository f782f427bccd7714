/*
 * Renders one season tile of a lazy list as a circular clickable surface with the season label and
 * episode count. Each tile binds a focus requester by index, and index 0 reuses the shared
 * first-season requester. Key events, focus changes and clicks go to seasonKeyHandler,
 * seasonFocusHandler and seasonClick, which get the season and episode lists, the focus helpers
 * and the last-focused episode state. Tile colors depend on two flags, with local focus ranked
 * above being the selected season.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.tvFocusable

/** Contenido de las filas de temporadas. */
class SeasonsItemsContent(
    private val items: List<SeasonItem>,
    private val selectedSeasonIndex: Int,
    private val firstSeasonFocusRequester: FocusRequester,
    private val seasonFocusRequesters: MutableMap<Int, FocusRequester>,
    private val onSelectSeason: (Int) -> Unit,
    private val seasons: List<SeasonItem>,
    private val focusSeasonSafely: (Int) -> Unit,
    private val backButtonFocusRequester: FocusRequester,
    private val episodes: List<SeriesItem.Episode>,
    private val focusEpisodeSafely: (Int) -> Unit,
    private val lastFocusedEpisodeIndexState: MutableState<Int?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        val isActive = index == selectedSeasonIndex
        val isFirstItem = index == 0
        val shape = CircleShape
        // A blank name falls back to the season number, so a blank name with seasonNum 2 shows
        // "Temporada 2".
        val seasonLabel = season.name.ifBlank { "Temporada ${season.seasonNum}" }
        val episodeCount = season.episodes.size
        // Focus is remembered per tile and is changed only through the callback given to
        // seasonFocusHandler, which then drives the colors below.
        var isFocused by remember { mutableStateOf(false) }
        // Una requester por temporada; la primera usa la requester compartida.
        val seasonTileRequester = if (isFirstItem) {
            firstSeasonFocusRequester
        } else {
            // getOrPut keeps the same requester for an index across recompositions, so code that
            // looks a season up by index finds the one bound to this tile.
            seasonFocusRequesters.getOrPut(index) { FocusRequester() }
        }
        // Focus outranks selection: a focused tile is solid white with black text, and an active
        // unfocused tile gets a faint white fill with a thinner border.
        val bgColor = when {
            isFocused -> Color.White
            isActive -> Color.White.copy(alpha = 0.16f)
            else -> Color.Transparent
        }
        val borderStroke = when {
            isFocused -> BorderStroke(2.dp, Color.White)
            isActive -> BorderStroke(1.5.dp, Color.White.copy(alpha = 0.65f))
            else -> null
        }
        val tileBaseModifier = Modifier
            .fillMaxWidth()
            .focusRequester(seasonTileRequester)
            .onPreviewKeyEvent(seasonKeyHandler(index, seasons, focusSeasonSafely, backButtonFocusRequester, episodes, focusEpisodeSafely, lastFocusedEpisodeIndexState))
        // The handler is rebuilt only when the selected index, this index or the callback changes,
        // so tvFocusable otherwise gets the same lambda.
        val seasonOnFocus = remember(selectedSeasonIndex, index, onSelectSeason) {
            seasonFocusHandler(selectedSeasonIndex, index, onSelectSeason, { isFocused = it })
        }
        val tvModifier = tileBaseModifier.tvFocusable(
            shape = shape,
            scaleFocused = 1.0f,
            0.dp,
            onFocusChanged = seasonOnFocus
        )
        Surface(
            onClick = seasonClick(onSelectSeason, index, episodes, focusEpisodeSafely),
            shape = shape,
            color = bgColor,
            border = borderStroke,
            modifier = tvModifier
        ) {
            // The fixed 86.dp width gives every tile the same size whatever the label length.
            Column(modifier = Modifier.width(86.dp).padding(horizontal = 10.dp, vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(seasonLabel, color = if (isFocused) Color.Black else Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("$episodeCount Ep", color = if (isFocused) Color.Black.copy(alpha = 0.78f) else Color.White.copy(alpha = 0.78f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
