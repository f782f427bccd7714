/*
 * Exercises the live TV screen end to end, plus its channel-indexing functions, under Robolectric
 * in a 411x891 dp configuration. setUp stops the compose clock from advancing on its own, clears
 * the channel API cache and stores the add-on URL in preferences. It then uses Stubs.write to put
 * in place the catalogue, an add-on with one stream for each of c1 to c4, and playlist and segment
 * files. The UI test moves time only through advance and waitUntil, which step the compose clock
 * and the main looper together. It judges playback from the stored last channel, the cached
 * channel metadata, and the absence of the connecting and failure texts. The second test calls
 * computeLiveTvChannels, liveTvCategoryCount and liveTvResultSearch directly on hand-built channel
 * lists.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.ComponentActivity
import com.dalrotix.app.testing.composeActivityRule
import org.junit.rules.RuleChain
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.ReiEpgSlot
import com.dalrotix.app.data.api.ReiRichChannelMeta
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.testing.Stubs
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The LIVE tab on the libVLC stand-in: preview, zapping with prefetch, the guide, categories and search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LiveTvScreenTest {
    // The screen alone, on a plain activity: MainActivity would show the whole app.
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The activity rule reaches JUnit only through this chain.
     */
    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    /**
     * This base URL is saved in preferences in setUp and is expected as the prefix of the stream
     * URL that a long press hands to onPlayClick.
     */
    private val addon = "https://tv-addon.example/live"
    /**
     * Holds each onPlayClick call as url, title and content type, in call order.
     */
    private val played = mutableListOf<Triple<String, String, ContentType>>()
    /**
     * This is a getter because compose.activity only exists once the rule has started; playing
     * reads the last live channel id from these preferences.
     */
    private val prefs get() = compose.activity.getSharedPreferences("dalrotix_prefs", Context.MODE_PRIVATE)

    /**
     * Channels default to playlist p1 and take their stream URL from the id, matching the segment
     * files written in setUp.
     */
    private fun channel(id: String, name: String, category: String, playlistId: String = "p1") =
        LiveChannel(id, playlistId, name, "http://live.example/$id.m3u8", category = category)

    @Before
    fun setUp() {
        // With autoAdvance off, delays and animations in composition move only when advance steps
        // the clock.
        compose.mainClock.autoAdvance = false
        // Each test starts without channel metadata cached by an earlier one, so playing and the
        // prefetch checks see only this test's work.
        ReiDosCanaisApiService.clearCache(compose.activity)
        // commit writes synchronously, so the URL is stored before the screen is composed; this
        // preference file differs from the one prefs reads.
        compose.activity.getSharedPreferences("DalroTix", Context.MODE_PRIVATE).edit().putString("stremio_addon_url", addon).commit()
        // Channels c1 to c4 are tv titles tagged with genre 1, named Esportes.
        Stubs.write(
            "catalog.json",
            """{"genres": {"tv": [{"id": 1, "name": "Esportes"}]}, "titles":
                [${(1..4).joinToString(",") { """{"id": "c$it", "type": "tv", "title": "Canal $it", "genres": [1]}""" }}]}"""
        )
        // One stream per channel, each pointing at an m3u8 path that is also written below as a
        // short playlist.
        val streams = (1..4).joinToString(",") { """"c$it": [{"name": "Sinal", "url": "http://live.example/c$it.m3u8"}]""" }
        Stubs.write("addons.json", """[{"url": "$addon", "manifest": {"types": ["tv"], "catalogs": [{"type": "tv", "id": "tv_br"}]}, "streams": {$streams}}]""")
        // These channel list and catalogue files are written empty.
        listOf("canais.txt", "catalogo.txt").forEach { Stubs.write("files/tv-channels.example/$it", "") }
        Stubs.write("files/m3u-lists.example/CanaisBR03.m3u8", "#EXTM3U\n")
        Stubs.write("files/tv-sources.example/fontes-desativadas.json", """{"desativados": []}""")
        (1..4).map { "c$it" }.plus("local").forEach { Stubs.write("files/live.example/$it.m3u8", "#EXTM3U\n#EXTINF:6.0,\nseg.ts\n") }
    }

    /**
     * Advances both clocks in slices of at most 250 ms so that looper work and compose frames
     * interleave; 600 ms runs as 250, 250 and 100.
     */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(250L, left)
            compose.mainClock.advanceTimeBy(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /**
     * Real 20 ms sleeps give work on other threads time to finish, then 50 ms of test time runs;
     * the check fails with the label after 15 s of wall time.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            advance(50)
        }
    }

    /**
     * assertExists throws unless exactly one node has this exact text, and runCatching turns that
     * throw into false.
     */
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess

    /** A channel row (rows take a long press; the player's title does not). */
    private fun row(name: String) = compose.onNode(hasText(name) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))

    /**
     * A channel counts as playing once it is the stored last channel, its metadata is cached, and
     * neither the connecting nor the failure text is on screen.
     */
    private fun playing(id: String) = prefs.getString("last_live_channel_id", null) == id &&
        ReiDosCanaisApiService.getRichMeta(id) != null && !shown("Conectando ao canal...") && !shown("Falha ao reproduzir este sinal")

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun previewPlaysTheChosenChannelAndZappingFollowsTheListPrefetchingItsNeighbours() {
        // The cached current slot began a minute ago and ends ten minutes ahead, so it is on now.
        val local = channel("local", "Canal Local", "Esportes")
        ReiDosCanaisApiService.metadataCache["local"] = ReiRichChannelMeta(
            "local",
            currentEpg = ReiEpgSlot("Jornal Agora", startTimeSec = System.currentTimeMillis() / 1000 - 60, endTimeSec = System.currentTimeMillis() / 1000 + 600),
            nextEpg = ReiEpgSlot("Novela Depois")
        )
        compose.setContent {
            LiveTvScreen(channels = listOf(local), playlists = emptyList(), onPlayClick = { u, t, c -> played += Triple(u, t, c) }, onToggleFavorite = {}, favorites = emptyList())
        }
        // Add-on channels only show up once the catalogue and add-on data have loaded.
        waitUntil("the add-on's channels") { shown("Canal 2") }
        // The guide line of a row is what is on now, not what comes next.
        assertTrue(shown("Jornal Agora"))
        assertTrue(!shown("Novela Depois"))

        row("Canal 2").performClick()
        waitUntil("the preview of Canal 2") { playing("c2") }
        // The neighbours in the list are resolved ahead of zapping; the others are not.
        waitUntil("the neighbours' signals") { listOf("c1", "c3").all { ReiDosCanaisApiService.getRichMeta(it)?.embeds?.isNotEmpty() == true } }
        // In list order c4 is not adjacent to c2, so nothing has cached its metadata.
        assertNull(ReiDosCanaisApiService.getRichMeta("c4"))

        // A long press plays through the app's player, as live content.
        row("Canal 4").performTouchInput { longClick() }
        advance(100)
        // The URL is the add-on's stream path for type tv and id c4, sent as LIVE content.
        assertEquals(listOf(Triple("$addon/stream/tv/c4.json", "Canal 4", ContentType.LIVE)), played)

        // The playing channel again goes fullscreen; channel keys zap along the list and wrap.
        row("Canal 2").performClick()
        // Gives the fullscreen switch 500 ms to settle before any key is sent.
        advance(500)
        compose.onRoot().performKeyInput { pressKey(Key.ChannelUp) }
        waitUntil("Canal 3") { playing("c3") }
        // From c3, three ChannelDown presses go to c2, then c1, then wrap to the end of the list,
        // where the local channel sits.
        repeat(3) { compose.onRoot().performKeyInput { pressKey(Key.ChannelDown) }; advance(100) }
        waitUntil("the last channel, past the first") { playing("local") }
    }

    @Test
    fun categoriesMergeBySpellingCountTheirChannelsAndSearchNarrowsThem() = runBlocking {
        // Of these, the blank id and the second a are expected to be dropped; the last entry
        // belongs to playlist p1 but still comes in as api input.
        val api = listOf(channel("a", "Globo", "Notícias", "addon_live_tv"), channel("b", "ESPN", "Esportes", "addon_live_tv"), channel("", "Sem id", "X"), channel("a", "Globo de novo", "Notícias"))
        // Local ids that collide get a suffix, and blank ones get a generated id: b becomes b_1,
        // and Avulso, third in this list of playlist p1, becomes m3u_p1_2.
        val local = listOf(channel("l1", "Record", "notícias"), channel("b", "ESPN Local", "Esportes"), channel("", "Avulso", "Todos"))
        val (all, index) = computeLiveTvChannels(api, local, compose.activity)
        val (categories, counts, byCategory) = index

        // Blank and repeated add-on ids are dropped; local ids are kept unique.
        assertEquals(listOf("a", "b", "l1", "b_1", "m3u_p1_2"), all.map { it.id })
        assertEquals(listOf("Todos os canais", "Esportes", "Geral", "Notícias"), categories)
        // Counts are keyed by lowercase name: notícias counts a and l1, esportes counts b and b_1,
        // and geral counts Avulso.
        assertEquals(mapOf("notícias" to 2, "esportes" to 2, "geral" to 1), counts)
        // The all-channels entry takes the total list size, 5, rather than a value from counts.
        assertEquals(5, liveTvCategoryCount("Todos os canais", counts, all.size))
        assertEquals(2, liveTvCategoryCount("Notícias", counts, all.size))

        val query = mutableStateOf("")
        val category = mutableStateOf("Notícias")
        val apiHits = mutableStateOf<List<LiveChannel>?>(null)
        val allState = mutableStateOf<List<LiveChannel>>(all)
        // A suspend helper, which is why the test body runs inside runBlocking; it returns ids so
        // order can be compared.
        suspend fun search() = liveTvResultSearch(byCategory, query, category, apiHits, allState).map { it.id }

        // An empty query returns the whole category in list order.
        assertEquals(listOf("a", "l1"), search())
        query.value = "recórd"
        // The accented query still finds Record, so matching ignores accents and case.
        assertEquals(listOf("l1"), search())
        // The programme on now counts as a field of the channel.
        ReiDosCanaisApiService.metadataCache["b"] = ReiRichChannelMeta("b", currentEpg = ReiEpgSlot("Jogo do Brasil"))
        category.value = "Todos os canais"
        query.value = "jogo"
        assertEquals(listOf("b"), search())
        // Search hits from the add-ons come first, only those of the chosen category.
        category.value = "Notícias"
        query.value = "globo"
        apiHits.value = listOf(channel("gn", "Globo News", "Notícias", "addon_x"), channel("gs", "Globo Sports", "Esportes", "addon_x"))
        // The add-on hit gn comes before the local match a, while gs is excluded for being in
        // Esportes.
        assertEquals(listOf("gn", "a"), search())
    }
}
