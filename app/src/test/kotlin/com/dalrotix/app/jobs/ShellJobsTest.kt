package com.dalrotix.app.jobs

import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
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

    @Before
    fun catalog() = Stubs.write(
        "catalog.json",
        """{"genres": {"movie": [{"id": 28, "name": "Ação"}]},
           "titles": [{"title": "Rio Vermelho", "tmdb": 101, "genres": [28], "overview": "Um rio."}]}""",
    )

    @Test
    fun appStartsToTheLoginScreen() {
        app.start()
        assertTrue(app.sees("Bem-vindo ao DalroTix"))
        assertTrue(app.sees("Teste Grátis de 2 Dias"))
    }

    @Test
    fun newUserStartsTheTrialAndLandsOnHome() {
        app.start()
        app.signUpTrial()
        assertTrue(app.sees("Destaque em Alta"))
        assertTrue(app.sees("Rio Vermelho"))
    }

    @Test
    fun userWithoutAccessWhoOpensAMovieMeetsThePaywall() {
        app.start()
        app.signUpTrial()
        expireProfile(SupabaseAuthManager.currentUser!!.id)
        app.start()
        app.click("Rio Vermelho")
        println(app.screenText())
        assertTrue(app.sees("Assinatura Mensal DalroTix VIP"))
    }

    /** Test-only: moves the account's expiry into the past, as time would. */
    private fun expireProfile(userId: String) {
        val c = URL("https://backend.example/rest/v1/profiles").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Prefer", "resolution=merge-duplicates")
        c.outputStream.use { it.write("""{"id":"$userId","vip_expires_at":"2020-01-01T00:00:00Z"}""".toByteArray()) }
        assertEquals(201, c.responseCode)
    }
}
