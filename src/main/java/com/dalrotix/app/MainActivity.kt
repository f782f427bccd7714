package com.dalrotix.app

import androidx.activity.ComponentActivity

/**
 * The app's activity. The view model reads [isPlayerActive] to hold back history refreshes while
 * a player is on screen.
 */
class MainActivity : ComponentActivity() {
    companion object {
        @Volatile
        var isPlayerActive = false
    }
}
