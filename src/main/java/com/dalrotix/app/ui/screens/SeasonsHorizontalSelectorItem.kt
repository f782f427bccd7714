/*
 * Draws one pill in a horizontal, TV-focusable row of seasons. Each item finds its season by
 * index, turns the primary orange when its index matches the selected one, and reports focus and
 * clicks back through callbacks. Only the first item takes the optional initial focus requester,
 * vertical moves go to the given requesters, and the row's ends block sideways moves.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvFocusable

@Composable
private fun LazyItemScope.SeasonsHorizontalSelectorItem(
    index: Int,
    selectedIndex: Int,
    seasons: List<SeasonItem>,
    firstSeasonFocusRequester: FocusRequester?,
    onSeasonFocused: (() -> Unit)?,
    onSelectSeason: (Int) -> Unit,
    upFocusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?
) {
    val isSelected = index == selectedIndex
    // The index must lie within the bounds of seasons, or this lookup throws.
    val season = seasons[index]
    // A blank name falls back to a numbered label; for example, seasonNum 3 gives "Temporada 3".
    val seasonLabel = season.name.ifBlank { "Temporada ${season.seasonNum}" }
    // Focus only fires onSeasonFocused; the selection changes only through a click, which passes
    // this item's index to onSelectSeason.
    Surface(
        modifier = Modifier
            .then(if (index == 0 && firstSeasonFocusRequester != null) Modifier.focusRequester(firstSeasonFocusRequester) else Modifier)
            .focusProperties {
                // A null requester leaves the default vertical focus search in place.
                if (upFocusRequester != null) up = upFocusRequester
                if (downFocusRequester != null) down = downFocusRequester
                // Keep horizontal focus inside the season row at both ends
                if (index == 0) left = FocusRequester.Cancel
                // With a single season, index 0 is also lastIndex, so both sides are cancelled on
                // that one item.
                if (index == seasons.lastIndex) right = FocusRequester.Cancel
            }
            .clip(RoundedCornerShape(20.dp))
            .tvFocusable(
                shape = RoundedCornerShape(20.dp),
                scaleOnFocus = 1.05f,
                onFocusChange = { focused ->
                    if (focused) onSeasonFocused?.invoke()
                }
            )
            .clickable { onSelectSeason(index) },
        shape = RoundedCornerShape(20.dp),
        color = if (isSelected) orangePrimary else Color(0xFF1E2230),
        border = if (isSelected) null else BorderStroke(1.dp, Color(0x22FFFFFF))
    ) {
        Text(
            text = seasonLabel,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = if (isSelected) Color.Black else Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
