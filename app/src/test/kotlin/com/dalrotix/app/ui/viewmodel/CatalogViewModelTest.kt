/*
 * Checks CatalogViewModel against a JSON file written through Stubs. A URL whose body is a plain
 * items list, not a manifest, is loaded as a custom feed, and an add-on URL that nothing serves
 * ends in the Error state. waitFor runs the main looper in 100 ms steps and sleeps 20 ms for
 * background work until the state matches, failing after 20 s.
 */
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

/** The Catalog tab's rules that its job test (J11, an add-on's catalogs) leaves: custom feeds and errors. */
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
    fun aJsonThatIsNoManifestIsReadAsAFeedAndAnUnreachableAddonEndsInError() {
        Stubs.write("files/feeds.example/lista.json", """{"items": [{"title": "Aula 1", "url": "http://videos.example/1.mp4", "quality": "1080p"}]}""")
        val vm = CatalogViewModel(RuntimeEnvironment.getApplication())
        // The stored add-on (none served here) loads first.
        waitFor(vm) { it !is CatalogUiState.Loading }

        // The padded URL is trimmed before it becomes activeAddonUrl.
        vm.setAddonUrl("  https://feeds.example/lista.json ")
        val state = waitFor(vm) { (it as? CatalogUiState.Success)?.isCustomJsonFeed == true } as CatalogUiState.Success
        assertEquals("https://feeds.example/lista.json", vm.activeAddonUrl.value)
        assertEquals(listOf("Aula 1"), state.items.map { it.name })
        // The feed's one item becomes one custom stream carrying its url, and a feed lists no
        // catalogs.
        assertEquals("http://videos.example/1.mp4", state.customStreams.single().streamUrl)
        assertTrue(state.availableCatalogs.isEmpty())

        // Nothing is written for nenhum.example, so loading its manifest fails.
        vm.setAddonUrl("https://nenhum.example/manifest.json")
        waitFor(vm) { it is CatalogUiState.Error }
    }
}
