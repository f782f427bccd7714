package com.dalrotix.app.ui.screens

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.testing.composeActivityRule
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The add-on page, hiding add-on rows from Home, and the Catalog tab, against the stand-in add-ons. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AddonCatalogScreensTest {
    // LaunchedEffects run on the main looper, as in the app, so work they resume after IO stays there.
    @OptIn(ExperimentalTestApi::class)
    private val compose = createComposeRule(Dispatchers.Main)
    /**
     * This is a getter, so each use fetches the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    /**
     * The bundle's manifest URL uses the same host that addons.json lists. It declares a movie
     * catalog "top" and a series catalog "novas", with "top" selected, and its preview items are
     * passed in.
     */
    private fun bundle(preview: List<StremioMetaItem>) = UserAddonCatalogBundle(
        "p1", "Meu Add-on", "https://addon-home.example/manifest.json", null, null,
        listOf(StremioCatalogDefinition("movie", "top", "Top"), StremioCatalogDefinition("series", "novas", "Novas")),
        StremioCatalogDefinition("movie", "top", "Top"), preview,
    )

    @Test
    fun hidingAnAddonRowFromHomeIsKept() {
        // A fresh DalroTixViewModel reads the hidden set, so the toggle must be stored outside the
        // instance that made it. A second toggle removes the id again.
        val vm = DalroTixViewModel(app)
        vm.toggleUserAddonHomeVisibility("p1")
        assertTrue("p1" in DalroTixViewModel(app).hiddenUserAddonHomeIds)
        vm.toggleUserAddonHomeVisibility("p1")
        assertFalse("p1" in DalroTixViewModel(app).hiddenUserAddonHomeIds)
    }

    @Test
    fun addonPageStartsFromItsPreviewAndLoadsOtherCatalogs() {
        // Only the Game of Thrones entry is marked as a series, so only it can appear in the
        // series catalog.
        Stubs.write(
            "catalog.json",
            """{"titles": [{"imdb": "tt0133093", "title": "Matrix"}, {"imdb": "tt0944947", "type": "series", "title": "Game of Thrones"}]}""",
        )
        Stubs.write(
            "addons.json",
            """[{"url": "https://addon-home.example", "manifest": {"name": "Meu Add-on", "catalogs": [
                 {"type": "movie", "id": "top", "name": "Top"}, {"type": "series", "id": "novas", "name": "Novas"}]}}]""",
        )
        var opened: SeriesItem? = null
        compose.setContent {
            // The third callback records the series the page opens.
            UserAddonCatalogScreen(bundle(listOf(StremioMetaItem(id = "tt0133093", name = "Matrix (prévia)"))), {}, { opened = it }, {})
        }
        // The preview item shows before any fetch. It is found by substring, so extra text in the
        // same node does not matter.
        compose.onNodeWithText("Matrix (prévia)", substring = true).assertExists()
        compose.onNodeWithText("novas").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Game of Thrones").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Game of Thrones")[0].performClick()
        // Opening the item passes on a SeriesItem that carries the catalog title as its name.
        assertEquals("Game of Thrones", opened?.name)
    }

    @Test
    fun addonPageLoadsTheNextPageAtTheGridsEnd() {
        // This writes 30 titles, "Filme 10" to "Filme 39", with ids tt0000010 to tt0000039.
        Stubs.write("catalog.json", """{"titles": [${(10..39).joinToString(",") { """{"imdb": "tt00000$it", "title": "Filme $it"}""" }}]}""")
        // With a page size of 15 and a "skip" extra, the first page holds "Filme 10" to "Filme
        // 24". "Filme 25" can only come from a second request.
        Stubs.write(
            "addons.json",
            """[{"url": "https://addon-home.example", "pageSize": 15, "manifest": {"name": "Meu Add-on", "catalogs": [
                 {"type": "movie", "id": "top", "name": "Top", "extra": [{"name": "skip"}]}]}}]""",
        )
        compose.setContent { UserAddonCatalogScreen(bundle(emptyList()), {}, {}, {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Filme 10").fetchSemanticsNodes().isNotEmpty() }
        // The matcher picks the scrollable node that has a vertical scroll range, which is the
        // grid. Index 14 is the last item of the first page.
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(14)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Filme 25").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun catalogTabShowsTheAddonCatalogAndFiltersIt() {
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 18, "name": "Drama"}]}, "titles": [{"imdb": "tt0133093", "title": "Matrix"},
               {"imdb": "tt0109830", "title": "Forrest Gump", "genres": [18]}]}""",
        )
        // The Catalog tab reads its titles from the single add-on listed here.
        Stubs.write("addons.json", """[{"url": "https://torrentio.strem.fun", "manifest": {"name": "Torrentio", "catalogs": [{"type": "movie", "id": "top", "name": "Top"}]}}]""")
        val model = CatalogViewModel(app)
        compose.setContent { CatalogScreen(model, onOpenMovie = {}, onOpenSeries = {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Forrest Gump").fetchSemanticsNodes().isNotEmpty() }
        // Typing "drama" keeps Forrest Gump, whose genre 18 is named Drama, and removes Matrix,
        // which has no genre.
        compose.onNode(hasSetTextAction()).performTextInput("drama")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Matrix").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Forrest Gump").assertExists()
    }
}
