package com.dalrotix.app.testing

import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/**
 * Test support for compose tests: registers the rule's host activity, which the app's manifest
 * doesn't declare, before [composeRule] starts it. It also applies state written outside
 * composition on the main looper: Compose's own applier waits on a main-looper message, and
 * Robolectric drops pending messages between tests, which can leave it waiting for good.
 */
fun composeActivityRule(composeRule: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    private var applier: ObserverHandle? = null

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        val main = Handler(Looper.getMainLooper())
        Snapshot.sendApplyNotifications()
        applier = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
    }

    override fun after() {
        applier?.dispose()
    }
}).around(composeRule)
