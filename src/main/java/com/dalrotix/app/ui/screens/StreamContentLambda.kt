/*
 * Draws one horizontal stream card for a lazy list slot. It picks the card's focus requester and
 * its up and down targets from the lists and flags it was given. The focus and click handlers are
 * built from the index and lastFocusedStreamIndex, and each is held with remember.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.util.StreamSource

class StreamContentLambda(
    private val items: List<Any?>,
    private val firstStreamFocusRequester: FocusRequester,
    private val streamFocusRequesters: MutableMap<Int, FocusRequester>,
    private val streamList: List<Any?>,
    private val firstTabFocusRequester: FocusRequester,
    private val hasEpisodeHistory: Boolean,
    private val resumeEpFocusRequester: FocusRequester,
    private val backButtonFocusRequester: FocusRequester,
    private val filteredStreams: List<Any?>,
    private val lastFocusedStreamIndex: MutableIntState,
    private val onPlayStream: (StreamSource) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a StreamSource.
        val source = items[index] as StreamSource
        // Index 0 uses the shared firstStreamFocusRequester. Other indices create a requester on
        // first use and keep it in streamFocusRequesters, so later recompositions get the same
        // instance.
        val requester = if (index == 0) firstStreamFocusRequester
            else streamFocusRequesters.getOrPut(index) { FocusRequester() }
        // Up goes to the first tab when streamList has entries, or else to the resume-episode
        // requester when there is episode history. With neither, Cancel blocks moving up.
        val up = if (streamList.isNotEmpty()) {
            firstTabFocusRequester
        } else if (hasEpisodeHistory) {
            resumeEpFocusRequester
        } else {
            FocusRequester.Cancel
        }
        val down = backButtonFocusRequester
        // isLast is checked against filteredStreams, not items. For example, with three filtered
        // streams only index 2 is last, and an empty list gives lastIndex -1, so no card is last.
        // The handlers are rebuilt only when their remember keys change.
        StremioTvHorizontalStreamCard(
            source = source,
            focusRequester = requester,
            downFr = down,
            upFr = up,
            isFirst = index == 0,
            isLast = index == filteredStreams.lastIndex,
            onFocus = remember(lastFocusedStreamIndex, index) {
                LastFocusedStreamLambda(index, lastFocusedStreamIndex)
            },
            onClick = remember(lastFocusedStreamIndex, index, onPlayStream, source) {
                StreamPlayLambda(index, onPlayStream, source, lastFocusedStreamIndex)
            },
        )
    }
}
