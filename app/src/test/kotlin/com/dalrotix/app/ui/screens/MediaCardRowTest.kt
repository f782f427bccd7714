/*
 * Checks how movie and series carousel cards size themselves and whether they draw artwork, given
 * a slot config and a card window supplied through composition locals. The test first sends a
 * D-pad key to TvUiUtils, marks the config's row tracker as focused on index 1, and then composes
 * a two-card LazyRow plus some standalone cards. The selected slot should measure 360 dp and the
 * rest 140 dp. Artwork is detected as nodes whose content description is the title. After each
 * test a touch event resets TvUiUtils.
 */
package com.dalrotix.app.ui.screens

import android.app.Application
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvHorizontalCardWindow
import com.dalrotix.app.util.TvUiUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.dalrotix.app.testing.composeActivityRule

/**
 * TV carousel cards: the row's selected slot widens while the row holds focus, and cards far from
 * the visible window skip their artwork.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MediaCardRowTest {
    private val compose = createComposeRule()

    // The compose rule hosts its content in a ComponentActivity, which the app's manifest lacks.
    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    /**
     * One config, whose row tracker carries the focus flag and selected index that every card
     * below reads.
     */
    private val config = StremioTvSlotConfig(enabled = true)

    /**
     * TvUiUtils is shared across tests, so the D-pad mode entered by the key event must not carry
     * into the next one.
     */
    @After
    fun leaveDpadMode() = TvUiUtils.onTouchEvent()

    @Test
    fun selectedSlotWidensWhileTheRowHasFocusAndFarCardsSkipArtwork() {
        // Puts TvUiUtils into D-pad mode before anything is composed.
        TvUiUtils.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        config.rowTracker.isRowFocused.value = true
        // Index 1 picks movie1 through carouselIndex and series1 through rowIndex; cards at 0 and
        // 2 stay narrow.
        config.rowTracker.selectedIndex.intValue = 1
        val movies = List(12) { MovieItem(id = "m$it", name = "Filme $it") }
        val series = List(12) { SeriesItem(id = "s$it", name = "Série $it") }
        compose.setContent {
            val listState = rememberLazyListState()
            CompositionLocalProvider(
                LocalStremioTvSlotConfig provides config,
                LocalTvHorizontalCardWindow provides TvHorizontalCardWindow(listState, config.rowTracker),
            ) {
                Column {
                    LazyRow(state = listState) {
                        items(2) { i ->
                            MovieMediaCard(movies[i], onClick = {}, isCarousel = true, carouselIndex = i, modifier = Modifier.testTag("movie$i"))
                        }
                    }
                    // Cards outside the LazyRow still take their slot from rowIndex, so series1
                    // widens just as movie1 does.
                    SeriesMediaCard(series[1], onClick = {}, isCarousel = true, rowIndex = 1, modifier = Modifier.testTag("series1"))
                    SeriesMediaCard(series[2], onClick = {}, isCarousel = true, rowIndex = 2, modifier = Modifier.testTag("series2"))
                    // The index 9 cards carry no tag; only their missing artwork is checked.
                    MovieMediaCard(movies[9], onClick = {}, isCarousel = true, carouselIndex = 9)
                    SeriesMediaCard(series[9], onClick = {}, isCarousel = true, rowIndex = 9)
                }
            }
        }
        compose.onNodeWithTag("movie1").assertWidthIsEqualTo(360.dp)
        compose.onNodeWithTag("movie0").assertWidthIsEqualTo(140.dp)
        compose.onNodeWithTag("series1").assertWidthIsEqualTo(360.dp)
        compose.onNodeWithTag("series2").assertWidthIsEqualTo(140.dp)

        // Two cards are visible, so slots up to index 4 draw artwork (their title card here) and
        // slot 9 draws none, for movies and series alike.
        assertEquals(1, compose.onAllNodesWithContentDescription("Série 2").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithContentDescription("Filme 9").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithContentDescription("Série 9").fetchSemanticsNodes().size)

        // Focus leaving the row collapses its selected card.
        config.rowTracker.isRowFocused.value = false
        compose.onNodeWithTag("movie1").assertWidthIsEqualTo(140.dp)
        compose.onNodeWithTag("series1").assertWidthIsEqualTo(140.dp)
    }
}
