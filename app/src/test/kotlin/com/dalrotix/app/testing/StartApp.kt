package com.dalrotix.app.testing

import android.provider.Settings
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.dalrotix.app.MainActivity
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment

/**
 * Test support for job tests: starts the app from MainActivity and uses it as a person with a
 * remote does ([Remote]: `key("DPAD_DOWN")`, `click("Filmes")`, `type("abc")`, `screenText()`,
 * `sees("...")`), against the stand-ins of stubs/ ([Stubs]).
 *
 *     @RunWith(RobolectricTestRunner::class)
 *     @Config(qualifiers = StartApp.TV)
 *     class MyJobsTest {
 *         @get:Rule val app = StartApp()
 *
 *         @Test fun job() {
 *             Stubs.write("catalog.json", """{"titles": [...]}""")  // the data, before start()
 *             app.start()           // MainActivity, on its login screen
 *             app.signUpTrial()     // a new user on the free trial, now on Home
 *             app.click("Filmes")
 *             assertTrue(app.sees("..."))
 *         }
 *     }
 *
 * Each start is a new device (its own ANDROID_ID); the user is signed out after the test.
 */
class StartApp : Remote(), TestRule {
    override val rule: ComposeTestRule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    override val activity: MainActivity
        get() {
            var current: MainActivity? = null
            checkNotNull(scenario) { "call start() first" }.onActivity { current = it }
            return current!!
        }

    /**
     * Launches MainActivity and waits until its first screen has settled. The first start of a test
     * is a new device; a later one closes the activity and starts it again, as after a restart.
     */
    fun start() {
        scenario?.close() ?: Settings.Secure.putString(
            RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "dev" + System.nanoTime()
        )
        Stubs.data
        // A TV starts out of touch mode, where the remote's keys reach every clickable; Robolectric
        // starts in it under native graphics (./start's), where they reach only the focusable ones.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        settle()
    }

    /** Signs a new user up for the free trial through the login screen; the app then shows Home. */
    fun signUpTrial(whatsapp: String = "11" + (900000000L + (Math.random() * 99999999).toLong())) {
        click("Teste Grátis de 2 Dias")
        click("(11) 90000-0000 ou 11900000000")
        type(whatsapp)
        click("••••••••")
        type("segredo1")
        click("Começar Teste Grátis")
        waitFor("Início", 60_000) // the sign-up makes several calls to the stand-in, slow on a loaded machine
        settle()
    }

    override fun apply(base: Statement, description: Description): Statement = composeActivityRule(rule).apply(object : Statement() {
        override fun evaluate() {
            try {
                base.evaluate()
            } finally {
                scenario?.close()
                runBlocking { SupabaseAuthManager.signOut(RuntimeEnvironment.getApplication()) }
            }
        }
    }, description)

    companion object {
        /** A TV-sized screen, for `@Config(qualifiers = StartApp.TV)`. */
        const val TV = "w960dp-h540dp-land-television"
    }
}
