package com.dalrotix.app.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.app.Activity
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowInputEvent

/**
 * Test support: uses MainActivity as a person with a remote does, one step at a time (a remote
 * key, a click on a visible text, text typed into the focused field), and reads what the screen
 * shows. After each step it waits until the screen stops changing, as the stand-ins answer on
 * other threads.
 */
abstract class Remote {
    /** The compose rule that reads the screen. */
    protected abstract val rule: ComposeTestRule

    /** The activity on screen. */
    protected abstract val activity: Activity

    /** Runs one step: a key name (DPAD_UP/DOWN/LEFT/RIGHT/CENTER, BACK, MENU), `click:<text>`, `type:<text>` or `wait:<seconds>`. */
    fun step(step: String) = when {
        step.startsWith("click:") -> click(step.removePrefix("click:"))
        step.startsWith("type:") -> type(step.removePrefix("type:"))
        step.startsWith("wait:") -> pass(step.removePrefix("wait:").toLong(), compose = true)
        else -> key(step)
    }

    /** Runs [step] as `./start` does: then lets the screen settle for 5 s (at most 60 s), so that a slow answer shows. */
    fun startStep(step: String) {
        step(step)
        settle(maxMs = 60_000, quietMs = 5_000)
    }

    /** Presses and releases a key of the remote (an external D-pad device), through the activity. */
    fun key(name: String) {
        val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
        require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
        rule.runOnUiThread {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                val event = KeyEvent(now, now, action, code, 0, 0, REMOTE_ID, 0, 0, remote.sources)
                Shadow.extract<ShadowInputEvent>(event).setDevice(remote)
                activity.dispatchKeyEvent(event)
            }
        }
        settle()
    }

    /**
     * Clicks the first visible element that shows [text] (or an icon so labelled), or scrolls the
     * first one into view and clicks it; waits for the text to show first, as a screen may still be loading.
     */
    fun click(text: String) {
        waitFor(text)
        val nodes = rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = false)
        val found = nodes.fetchSemanticsNodes(atLeastOneRootRequired = false)
        require(found.isNotEmpty()) { "no \"$text\" on screen:\n${screenText().joinToString("\n")}" }
        val index = found.indexOfFirst { it.isVisible() }
        if (index < 0) nodes[0].performScrollTo()
        nodes[index.coerceAtLeast(0)].performClick()
        settle()
    }

    /**
     * Lets [seconds] pass on the main looper's clock, which stands still under Robolectric unless
     * let pass: the app's timers (a search debounce, the libVLC stand-in's playback) run on it. With
     * [compose], Compose's clock passes too, which the screens' LaunchedEffect delays (the
     * next-episode countdown, the player's controls hiding) wait on.
     */
    fun pass(seconds: Long, compose: Boolean = false) {
        repeat((seconds * 4).toInt()) {
            if (compose) rule.mainClock.advanceTimeBy(250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        settle()
    }

    /** Types into the field that has focus. */
    fun type(text: String) {
        rule.onNode(isFocused() and hasSetTextAction()).performTextInput(text)
        settle()
    }

    /** The texts on screen, in reading order; the focused element's text comes last as "[foco] ...". */
    fun screenText(): List<String> {
        rule.waitForIdle()
        val nodes = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes(atLeastOneRootRequired = false)
        val lines = nodes.filter { it.isVisible() }.flatMap { it.texts() }
        val focused = rule.onAllNodes(isFocused()).fetchSemanticsNodes(atLeastOneRootRequired = false)
            .firstOrNull()?.let { node -> node.texts().ifEmpty { node.children.flatMap { it.texts() } } }
        return lines + listOfNotNull(focused?.let { "[foco] " + it.joinToString(" ") })
    }

    /** Whether a visible text on screen contains [text]. */
    fun sees(text: String): Boolean = screenText().any { text in it }

    /** Whether a visible text on screen contains [text] within [maxMs], as a screen may still be loading. */
    fun shows(text: String, maxMs: Long = 20_000): Boolean = within(maxMs) { sees(text) }

    /** Whether no visible text on screen contains [text] within [maxMs], as a change may still be on its way. */
    fun gone(text: String, maxMs: Long = 20_000): Boolean = within(maxMs) { !sees(text) }

    private fun within(maxMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + maxMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(100)
        }
        return true
    }

    /** Waits until a text on screen (or scrolled off it) contains [text] (at most [maxMs]); fails with the screen's text if none does. */
    fun waitFor(text: String, maxMs: Long = 20_000) {
        val end = System.currentTimeMillis() + maxMs
        while (!sees(text) && rule.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes(atLeastOneRootRequired = false).isEmpty()) {
            check(System.currentTimeMillis() < end) { "no \"$text\" on screen:\n${screenText().joinToString("\n")}" }
            Thread.sleep(100)
        }
    }

    /** Waits until the screen text has not changed for [quietMs] (at most [maxMs]). */
    fun settle(maxMs: Long = 20_000, quietMs: Long = 1_000) {
        val end = System.currentTimeMillis() + maxMs
        var last = screenText()
        var stableSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < quietMs) {
            Thread.sleep(100)
            val now = screenText()
            if (now != last) {
                last = now
                stableSince = System.currentTimeMillis()
            }
        }
    }

    /** Draws the activity's window and any dialog windows over it into a PNG. */
    fun snapshot(file: File) {
        rule.waitForIdle()
        val main = activity.window.decorView
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        rule.runOnUiThread {
            main.draw(canvas)
            windowRoots().filter { it !== main && it.isShown }.forEach { view ->
                canvas.save()
                canvas.translate((main.width - view.width) / 2f, (main.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun SemanticsNode.isVisible(): Boolean {
        if (!layoutInfo.isPlaced) return false
        val bounds = boundsInWindow
        val root = activity.window.decorView
        return bounds.width > 0 && bounds.height > 0 && bounds.right > 0 && bounds.bottom > 0 &&
            bounds.left < root.width && bounds.top < root.height
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text))
            .filter { it.isNotBlank() }

    /** The root views of every window (the activity's and its dialogs'). */
    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        return (views as List<View>).toList()
    }

    private companion object {
        /** The remote's input device id. */
        const val REMOTE_ID = 7

        /** The remote: an external D-pad, as text fields move focus only for such a device's arrows. */
        val remote: InputDevice = InputDeviceBuilder.newBuilder().setId(REMOTE_ID).setName("remote").setExternal(true)
            .setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()
    }
}
