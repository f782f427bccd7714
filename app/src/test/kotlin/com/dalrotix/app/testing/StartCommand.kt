package com.dalrotix.app.testing

import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host part of the start command (`./start`): the stand-ins answer from the folder in
 * -Dstart.data, MainActivity starts on a TV-sized screen (or the one -Dstart.qualifiers names) and runs the steps listed in the file
 * -Dstart.steps (one a line, see [Remote.step]). At the start and after each step it prints the
 * screen's text and saves screen-N.png in -Dstart.out. Not a test: surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartCommand {
    @get:Rule
    val app = StartApp()

    @Test
    fun run() {
        Stubs.start(File(System.getProperty("start.data")).absoluteFile)
        val out = File(System.getProperty("start.out") ?: "screens")
        val steps = System.getProperty("start.steps")?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }
        System.getProperty("start.qualifiers")?.takeIf { it.isNotEmpty() }?.let { RuntimeEnvironment.setQualifiers(it) }
        // Out of touch mode, as the tests' windows are (native graphics start one in it): the remote's keys reach every clickable.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        app.start()
        (listOf("start") + steps).forEachIndexed { index, step ->
            if (index > 0) {
                app.step(step)
                app.settle(maxMs = 60_000, quietMs = 5_000) // a slow answer (sign-up, lists) shows before the picture
            }
            val picture = File(out, "screen-$index.png")
            app.snapshot(picture)
            println("== $index: $step ($picture)")
            app.screenText().forEach { println("  $it") }
        }
    }
}
