/*
 * Draws one row of a lazy list of embed options, as a composable callable taking the item scope
 * and index that a lazy list can invoke for each row. Each row reads its option from items and
 * highlights itself when its index equals the shared selectedEmbedIndexDelegate value. It hands
 * focus registration, focus properties, key handling and click selection to helper objects built
 * from the index and the constructor's callbacks.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.ui.theme.orangePrimary

import java.util.HashMap

/**
 * The selected index holder and the requester map are shared with the caller, so each row's
 * highlight follows whatever sets that index.
 */
class LiveTvEmbedItemContent(
    private val items: List<Any?>,
    private val requestFocusOnCategoryPanel: (Boolean) -> Unit,
    private val requestFocusOnChannelPanel: (String?, Boolean) -> Unit,
    private val selectedEmbedIndexDelegate: MutableIntState,
    private val panel2ServerFocusRequesters: HashMap<Int, FocusRequester>,
    private val panel2PlayPauseFocusRequester: FocusRequester,
    private val activeEmbeds: List<Any?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at index is not a ReiEmbedOption.
        val option = items[index] as ReiEmbedOption
        // Reading intValue during composition subscribes this row, so changing the selected index
        // recomposes it; with value 2, only the row at index 2 is orange.
        val isSelected = index == selectedEmbedIndexDelegate.intValue
        // Keyed on index, so a row reused for another position gets a fresh requester instead of
        // keeping the old one.
        val focusRequester = remember(index) { FocusRequester() }
        // Registers this row's focus requester for the server panel while it is composed.
        DisposableEffect(
            index,
            focusRequester,
            CategoryFocusEffect(panel2ServerFocusRequesters, index, focusRequester)
        )
        Surface(
            modifier = Modifier
                    .focusRequester(focusRequester)
                    .focusProperties(
                        LiveTvEmbedFocusProperties(
                            panel2PlayPauseFocusRequester,
                            index,
                            activeEmbeds
                        )
                    )
                    .onPreviewKeyEvent(
                        remember(index, requestFocusOnCategoryPanel, requestFocusOnChannelPanel) {
                            // Remembered on the index and both callbacks, so a new handler is
                            // built only when one of them changes.
                            LiveTvEmbedKeyHandler(
                                index,
                                requestFocusOnCategoryPanel,
                                requestFocusOnChannelPanel
                            )
                        }
                    )
                .liveTvDpadFocusable(RoundedCornerShape(6.dp), 1.05f, 2.dp)
                .clickable(onClick = remember(index) { LiveTvEmbedSelect(index, selectedEmbedIndexDelegate) }),
            shape = RoundedCornerShape(6.dp),
            color = if (isSelected) orangePrimary else Color.White.copy(alpha = 0.1f)
        ) {
            LiveTvEmbedOptionLabel(option)
        }
    }
}
