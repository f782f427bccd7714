/*
 * Starts the app under the TV qualifier, signs up a trial, opens the Catalog tab by its on-screen
 * label, and waits until the add-on's catalog name and one of its titles appear. Both data files
 * are written before the app starts.
 */
package com.dalrotix.app.jobs

import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Catalog tab (J11): the active add-on's catalog, reached from the tab bar (touch; the TV top bar leaves it out). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class CatalogJobsTest {
    /**
     * StartApp is a JUnit rule, and the test drives the running app through its start, click and
     * waitFor calls.
     */
    @get:Rule
    val app = StartApp()

    @Test
    fun catalogTabBrowsesTheActiveAddonsCatalog() {
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}]},
               "titles": [{"title": "Rio Vermelho", "tmdb": 101, "imdb": "tt0000101", "genres": [28]}]}""",
        )
        Stubs.write(
            "addons.json",
            """[{"url": "https://torrentio.strem.fun/manifest.json", "manifest": {"name": "Torrentio", "catalogs": [{"type": "movie", "id": "top", "name": "Top Filmes"}]}}]""",
        )
        app.start()
        app.signUpTrial()
        app.click("Catálogo")
        app.waitFor("Top Filmes")
        app.waitFor("Rio Vermelho")
    }
}
