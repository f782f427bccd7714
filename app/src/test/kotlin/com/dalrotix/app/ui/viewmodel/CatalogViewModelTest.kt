package com.dalrotix.app.ui.viewmodel

import android.os.Looper
import com.dalrotix.app.testing.Stubs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Catalog tab's add-on browsing (J11) as CatalogScreen calls it. */
@RunWith(RobolectricTestRunner::class)
class CatalogViewModelTest {
    private fun waitFor(vm: CatalogViewModel, done: (CatalogUiState) -> Boolean): CatalogUiState {
        val end = System.currentTimeMillis() + 20_000
        while (!done(vm.uiState.value)) {
            check(System.currentTimeMillis() < end) { "timed out at ${vm.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return vm.uiState.value
    }

    @Test
    fun anAddonsCatalogsAreBrowsedAndACustomFeedIsListed() {
        Stubs.write(
            "catalog.json",
            """{"titles": [{"tmdb": 603, "imdb": "tt0133093", "title": "Matrix", "date": "1999-03-31"},
               {"tmdb": 7001, "imdb": "tt5753856", "type": "series", "title": "Dark", "date": "2017-12-01"}]}"""
        )
        Stubs.write(
            "addons.json",
            """[{"url": "https://filmes.example", "manifest": {"name": "Filmes Livres",
                 "catalogs": [{"type": "movie", "id": "top", "name": "Filmes"}, {"type": "series", "id": "top", "name": "Séries"}]}}]"""
        )
        Stubs.write("files/feeds.example/lista.json", """{"items": [{"title": "Aula 1", "url": "http://videos.example/1.mp4", "quality": "1080p"}]}""")
        val vm = CatalogViewModel(RuntimeEnvironment.getApplication())
        // The stored add-on (none served here) loads first.
        waitFor(vm) { it !is CatalogUiState.Loading }

        vm.setAddonUrl("  https://filmes.example/manifest.json ")
        var state = waitFor(vm) { it is CatalogUiState.Success && it.manifest.name == "Filmes Livres" } as CatalogUiState.Success
        assertEquals("https://filmes.example/manifest.json", vm.activeAddonUrl.value)
        assertEquals(listOf("movie", "series"), state.availableCatalogs.map { it.type })
        assertEquals(listOf("Matrix"), state.items.map { it.name })

        vm.selectCatalog(state.availableCatalogs[1])
        state = waitFor(vm) { (it as? CatalogUiState.Success)?.items?.map { i -> i.name } == listOf("Dark") } as CatalogUiState.Success
        assertEquals("series", state.activeCatalog?.type)

        // A .json that is not a manifest is read as a feed of streams.
        vm.setAddonUrl("https://feeds.example/lista.json")
        state = waitFor(vm) { (it as? CatalogUiState.Success)?.isCustomJsonFeed == true } as CatalogUiState.Success
        assertEquals(listOf("Aula 1"), state.items.map { it.name })
        assertEquals("http://videos.example/1.mp4", state.customStreams.single().streamUrl)
        assertTrue(state.availableCatalogs.isEmpty())

        vm.setAddonUrl("https://nenhum.example/manifest.json")
        waitFor(vm) { it is CatalogUiState.Error }
    }
}
