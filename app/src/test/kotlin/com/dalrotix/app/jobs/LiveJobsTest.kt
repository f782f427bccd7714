package com.dalrotix.app.jobs

import android.content.Context
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The LIVE tab from the app's start, on a TV (the remote chooses in the fullscreen panels); one job a class. */
abstract class LiveJobs {
    @get:Rule
    val app = StartApp()

    private val addon = "https://tv-addon.example/live"
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    /** The global TV add-on (a default_addons row of Supabase) carries these channels, each with one signal. */
    protected fun addonChannels(vararg names: String) {
        val ids = names.indices.map { "c${it + 1}" }
        val tv = names.indices.map { """{"id": "${ids[it]}", "type": "tv", "title": "${names[it]}"}""" }
        Stubs.write("catalog.json", """{"titles": [${tv.joinToString(",")}]}""")
        val streams = ids.joinToString(",") { """"$it": [{"name": "Sinal", "url": "http://live.example/$it.m3u8"}]""" }
        Stubs.write("addons.json", """[{"url": "$addon", "manifest": {"types": ["tv"], "catalogs": [{"type": "tv", "id": "tv_br"}]}, "streams": {$streams}}]""")
        ids.forEach { Stubs.write("files/live.example/$it.m3u8", "#EXTM3U\n#EXTINF:6.0,\nseg.ts\n") }
    }

    @Before
    fun lists() {
        ReiDosCanaisApiService.clearCache(context)
        Stubs.write("rest/default_addons.json", """[{"id": 1, "name": "TV Aberta", "url": "$addon", "is_active": true, "created_at": "2026-01-01T00:00:00Z"}]""")
        listOf("canais.txt", "catalogo.txt").forEach { Stubs.write("files/tv-channels.example/$it", "") }
        Stubs.write("files/m3u-lists.example/CanaisBR03.m3u8", "#EXTM3U\n")
        Stubs.write("files/tv-sources.example/fontes-desativadas.json", """{"desativados": []}""")
    }

    protected fun lastChannel() = context.getSharedPreferences("dalrotix_prefs", Context.MODE_PRIVATE).getString("last_live_channel_id", null)

    protected fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what:\n${app.screenText().joinToString("\n")}" }
            Thread.sleep(100)
        }
    }
}

/** J23: watch live TV. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class LiveJobsTest : LiveJobs() {
    @Test
    fun userWatchesALiveChannelFullscreenAndZapsToTheNext() {
        addonChannels("Canal Um", "Canal Dois", "Canal Três")
        app.start()
        app.signUpTrial()
        app.click("TV ao Vivo")

        // The remote opens the panels (focus on the categories, or on the channels once loaded);
        // right goes to the channels, OK plays the focused one fullscreen, where the channel keys zap.
        app.key("DPAD_DOWN")
        app.waitFor("Canal Dois")
        app.pass(1, compose = true)
        app.key("DPAD_RIGHT")
        assertTrue(app.shows("[foco] Canal Um"))
        app.key("DPAD_DOWN")
        app.key("DPAD_CENTER")
        waitUntil("Canal Dois playing") { lastChannel() == "c2" && !app.sees("Conectando ao canal...") }
        app.key("CHANNEL_UP")
        waitUntil("Canal Três") { lastChannel() == "c3" && !app.sees("Conectando ao canal...") }
        assertTrue(app.shows("Canal Três"))
        assertTrue(app.gone("Falha ao reproduzir este sinal"))
    }
}

/** J24: reload the live-channel cache. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class LiveCacheJobsTest : LiveJobs() {
    @Test
    fun userReloadsAnEmptyChannelListAndTheAddonsNewChannelsShow() {
        addonChannels()
        app.start()
        app.signUpTrial()
        app.click("TV ao Vivo")

        // The remote opens the panels, with the reload button at their foot.
        app.key("DPAD_DOWN")
        assertTrue(app.shows("Recarregar canais"))
        app.pass(1, compose = true)
        app.key("DPAD_DOWN")
        assertTrue(app.shows("[foco] Recarregar canais"))

        addonChannels("Canal Novo")
        app.key("DPAD_CENTER")
        assertEquals("Cache de canais ao vivo limpo! Recarregando...", ShadowToast.getTextOfLatestToast())
        app.waitFor("Canal Novo")
        assertTrue(File(context.cacheDir, "dalrotix_live_channels_cache_v4.json").readText().contains("Canal Novo"))
    }
}
