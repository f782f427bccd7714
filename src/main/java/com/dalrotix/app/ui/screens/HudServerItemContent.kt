/*
 * Renders one server chip in the HUD's lazy row and is called as item content with the item scope
 * and position. The chip for items[index] is filled orange when index equals selectedEmbedIndex
 * and translucent white otherwise. Each chip makes its own FocusRequester and passes it, with its
 * index and the shared hudServerFocusRequesters map, to CategoryFocusEffect inside a
 * DisposableEffect. D-pad moves keep focus in the row, except that Right from the last chip goes
 * to the play/pause control.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.ui.theme.orangePrimary
import java.util.HashMap

class HudServerItemContent(
    private val items: List<ReiEmbedOption>,
    private val selectedEmbedIndex: MutableIntState,
    private val hudServerFocusRequesters: HashMap<Int, FocusRequester>,
    private val hudPlayPauseFocusRequester: FocusRequester,
    private val activeEmbeds: List<ReiEmbedOption>,
    private val hudInteractionTick: MutableIntState
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        with(lazyItemScope) {
            val emb = items[index]
            val isCurrent = index == selectedEmbedIndex.intValue
            // Keyed on index, so a slot reused for a different position gets a fresh requester.
            val focusRequester = remember(index) { FocusRequester() }
            val focusEffect = CategoryFocusEffect(hudServerFocusRequesters, index, focusRequester)
            // Runs again whenever index or the requester changes, and disposes the previous run
            // first.
            DisposableEffect(index, focusRequester) { focusEffect(this) }
            val chipShape = RoundedCornerShape(8.dp)
            val chipBg = if (isCurrent) orangePrimary else Color.White.copy(alpha = 0.14f)
            val mod = Modifier
                .focusRequester(focusRequester)
                .focusProperties {
                    // Uses the last index of activeEmbeds: with three embeds, chip 2 moves right
                    // to play/pause, while chips 0 and 1 use default focus search.
                    right = if (index == activeEmbeds.lastIndex) hudPlayPauseFocusRequester
                    else FocusRequester.Default
                    // Up and down are both cancelled, so vertical D-pad presses never leave a
                    // chip.
                    down = FocusRequester.Cancel
                    up = FocusRequester.Cancel
                    left = if (index == 0) FocusRequester.Cancel else FocusRequester.Default
                }
            val onHudTick = remember { LiveTvScreen31228Lambda3(hudInteractionTick) }
            Surface(
                modifier = mod.liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.06f, 2.dp, Color.White, onHudTick).clickable(
                    onClick = remember(index) {
                        HudSelectOnClick(index, hudInteractionTick, selectedEmbedIndex)
                    }
                ),
                shape = chipShape,
                color = chipBg
            ) {
                LiveTvEmbedOptionLabel(emb)
            }
        }
    }
}
