/*
 * Runs the app's start and shell on a TV configuration against stubbed backend data. Each test
 * starts the app through the StartApp rule and checks which texts the screen shows. Tests that
 * need a signed-in user call signUpTrial after start, and a second start checks what a restart
 * keeps. expireProfile posts straight to the stubbed profiles endpoint to move the account's
 * expiry into the past between two starts.
 */
package com.dalrotix.app.jobs

import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's start and shell: login, the trial, the tabs, the paywall. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class ShellJobsTest {
    @get:Rule
    val app = StartApp()

    /**
     * Before any test starts the app, this writes a catalog with one movie in genre 28, so Home
     * and the paywall test have a title to show.
     */
    @Before
    fun catalog() = Stubs.write(
        "catalog.json",
        """{"genres": {"movie": [{"id": 28, "name": "Ação"}]},
           "titles": [{"title": "Rio Vermelho", "tmdb": 101, "genres": [28], "overview": "Um rio."}]}""",
    )

    @Test
    fun appStartsToTheLoginScreen() {
        app.start()
        assertTrue(app.shows("Bem-vindo ao DalroTix"))
        assertTrue(app.shows("Teste Grátis de 2 Dias"))
    }

    @Test
    fun newUserStartsTheTrialAndLandsOnHome() {
        app.start()
        app.signUpTrial()
        assertTrue(app.shows("Destaque em Alta"))
        assertTrue(app.shows("Rio Vermelho"))
    }

    @Test
    fun remoteMovesAcrossTheTabs() {
        app.start()
        app.signUpTrial()
        app.click("Extensões")
        // The click leaves focus on no tab, and the first down key puts it on Extensões. Two lefts
        // then move two tabs over, and OK opens that tab, whose shelf title is awaited.
        app.key("DPAD_DOWN")
        app.waitFor("[foco] Extensões")
        app.key("DPAD_LEFT")
        app.key("DPAD_LEFT")
        app.key("DPAD_CENTER")
        app.waitFor("Em Alta na Semana")
    }

    @Test
    fun userWithoutAccessWhoOpensAMovieMeetsThePaywall() {
        app.start()
        app.signUpTrial()
        expireProfile(SupabaseAuthManager.currentUser!!.id)
        // The expiry changed only on the backend, so the app is started again before the movie is
        // opened.
        app.start()
        app.click("Rio Vermelho")
        assertTrue(app.shows("Assinatura Mensal DalroTix VIP"))
    }

    /** J3: a signed-in user who starts the app again goes straight to Home. */
    @Test
    fun sessionIsRestoredAtStart() {
        app.start()
        app.signUpTrial()
        // This start skips signing in, so seeing Home without the welcome text shows the session
        // was restored.
        app.start()
        assertTrue(app.shows("Destaque em Alta"))
        assertTrue(app.gone("Bem-vindo ao DalroTix"))
    }

    /** J31: the add-ons the backend lists for everyone come in after login, in the Extensões tab. */
    @Test
    fun globalAddonsAreSyncedAfterLogin() {
        Stubs.write(
            "rest/default_addons.json",
            """[{"id": 1, "name": "Acervo Global", "url": "https://acervo.example/manifest.json", "is_active": true}]""",
        )
        // The add-on's manifest is served at the base of the URL in the default_addons row.
        Stubs.write("addons.json", """[{"url": "https://acervo.example", "manifest": {"id": "acervo", "name": "Acervo Global"}}]""")
        app.start()
        app.signUpTrial()
        app.click("Extensões")
        assertTrue(app.shows("Acervo Global"))
        assertTrue(app.shows("Add-on Global • Ativo automaticamente"))
    }

    /** Test-only: moves the account's expiry into the past, as time would. */
    private fun expireProfile(userId: String) {
        val c = URL("https://backend.example/rest/v1/profiles").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // This PostgREST upsert preference merges the POST into the existing profile row with the
        // same id instead of adding a second one.
        c.setRequestProperty("Prefer", "resolution=merge-duplicates")
        c.outputStream.use { it.write("""{"id":"$userId","vip_expires_at":"2020-01-01T00:00:00Z"}""".toByteArray()) }
        assertEquals(201, c.responseCode)
    }
}
