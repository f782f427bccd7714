/*
 * Exercises StreamResolver under Robolectric. One test resolves a movie through an add-on whose
 * stream answer Stubs.write sets up. The other gathers the configured add-ons from two
 * SharedPreferences files plus the saved active add-on.
 */
package com.dalrotix.app.util

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StreamResolverTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun turnsTheStoredAddonIntoAPlayableUrlWithItsHeaders() {
        Stubs.write("addons.json", """[{"url": "https://addon.example", "streams": {"tt0133093": [
            {"name": "Matrix 1080p", "title": "Matrix 1080p Dublado", "url": "https://cdn.example/matrix/index.m3u8",
             "behaviorHints": {"proxyHeaders": {"request": {"Referer": "https://player.example/", "User-Agent": "TestAgent"}}}}]}}]""")
        StreamResolver.saveActiveAddonUrl(context, "https://addon.example/manifest.json")

        // resolveStream runs on Dispatchers.IO while this thread idles the main looper in 20 ms
        // steps until it completes, so any work it posts to the main looper still runs.
        val pending = GlobalScope.async(Dispatchers.IO) {
            StreamResolver.resolveStream(context, tmdbId = "tt0133093", title = "Matrix", year = "1999", type = "movie")
        }
        while (!pending.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        val result = runBlocking { pending.await() } as StreamResolutionState.Available

        // The proxyHeaders request headers are appended after '|' as Referer=...&User-Agent=...
        assertEquals("https://cdn.example/matrix/index.m3u8|Referer=https://player.example/&User-Agent=TestAgent", result.stream.streamUrl)
        assertEquals("1080p", result.stream.quality?.lowercase())
        assertEquals("movie", result.stream.type)
    }

    @Test
    fun readsConfiguredAddonsInOrderOnceEach() = runBlocking {
        context.getSharedPreferences("Aplicativo", Context.MODE_PRIVATE).edit()
            .putString("addons_address", "https://b.example/, https://a.example").apply()
        context.getSharedPreferences("DalroTix", Context.MODE_PRIVATE).edit()
            .putString("stremio_addon_url", "https://c.example").putString("user_stremio_url", "https://a.example/").apply()
        StreamResolver.saveActiveAddonUrl(context, "https://www.c.example/")

        val addons = StreamResolver.getConfiguredAddons(context)

        assertEquals(listOf("https://www.c.example", "https://b.example", "https://a.example", "https://c.example"), addons.map { it.second })
        assertEquals("c.example", addons.first().first)
        assertTrue(StreamResolver.hasConfiguredAddon(context))
    }
}
