/*
 * Each check renders StreamsSection once and changes what it shows by assigning a new
 * DetailsStreamsUiState to a Compose state holder, so every rendering comes from the same content
 * without calling setContent again. The test checks that a provider tab reports the tab that was
 * tapped, and that a stream row reports a tap and a long press as two separate callbacks. It also
 * checks the text shown while sources are still answering and the text shown once none found
 * anything.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.testing.composeActivityRule
import com.dalrotix.app.ui.viewmodel.DetailsStreamsUiState
import com.dalrotix.app.ui.viewmodel.ProviderFilterTab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The details screen's stream list: provider tabs, stream clicks and the empty states. */
@RunWith(RobolectricTestRunner::class)
class StreamsSectionTest {
    /**
     * This rule is not annotated itself. It reaches JUnit only through the chain built from it
     * below.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    @Test
    fun tabsFilterAndStreamsReportClickOrLongPress() {
        val stream = MediaStreamItem(
            id = "a1", providerId = "torr", providerName = "Torrentio", originType = StreamOriginType.values().first(),
            title = "Duna 2021 1080p", quality = "1080p", audio = "Dublado PT-BR", streamUrl = "http://cdn.example/duna.mkv",
        )
        val tabs = listOf(ProviderFilterTab(DetailsStreamsUiState.TAB_ALL, "Tudo", 1), ProviderFilterTab("Torrentio", "Torrentio", 1))
        // Holding the state in mutableStateOf makes each later assignment to state.value recompose
        // the content already set.
        val state = mutableStateOf(DetailsStreamsUiState(allStreams = listOf(stream), visibleStreams = listOf(stream), providerTabs = tabs))
        val selected = mutableListOf<ProviderFilterTab>()
        // Each callback adds the stream id paired with the long-press flag. Their order then shows
        // which gesture came first.
        val clicks = mutableListOf<Pair<String, Boolean>>()
        compose.setContent {
            StreamsSection(state.value, onSelectTab = { selected += it }, onStreamClick = { item, long -> clicks += item.id to long })
        }

        // A tab's label is its name followed by its count in parentheses: the tab named
        // "Torrentio" with count 1 shows as "Torrentio (1)".
        compose.onNodeWithText("Torrentio (1)").performClick()
        assertEquals("Torrentio", selected.single().id)

        // A stream row is found by its provider name and quality, joined with a bullet, and not by
        // its title.
        compose.onNodeWithText("Torrentio • 1080p").performClick()
        compose.onNodeWithText("Torrentio • 1080p").performTouchInput { longClick() }
        // runOnIdle lets both gestures finish before the check. The tap must be recorded as false
        // and the long press as true, in that order.
        compose.runOnIdle { assertEquals(listOf("a1" to false, "a1" to true), clicks) }

        // With nothing to show: still searching while sources answer, then nothing found.
        state.value = DetailsStreamsUiState(isLoading = true, completedSources = 1, totalSources = 3)
        compose.onNodeWithText("Buscando fontes…").assertExists()
        // With 1 of 3 sources done, the progress reads "1/3".
        compose.onNodeWithText("1/3").assertExists()
        // A default state, with no loading and no streams, must bring up the empty message.
        state.value = DetailsStreamsUiState()
        compose.onNodeWithText("Nenhuma fonte encontrada para este título.").assertExists()
    }
}
