package com.dalrotix.app

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.ranking.GlobalRankingSyncManager
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.ui.DalroTixApp
import com.dalrotix.app.ui.screens.checkUpdateOnStartup
import com.dalrotix.app.ui.theme.DalroTixTheme
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.launch

/**
 * The app's activity. The view model reads [isPlayerActive] to hold back history refreshes while
 * a player is on screen. Remote keys and touches set the D-pad mode of [TvUiUtils].
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TvUiUtils.initialize(this)
        // Start-up work: the update check, the global add-on and ranking caches, and the live
        // channels of the add-ons, all in the background.
        checkUpdateOnStartup(this)
        GlobalAddonSyncManager.initializeOnBoot(this)
        lifecycleScope.launch { GlobalRankingSyncManager.initializeOnBoot(applicationContext) }
        ReiDosCanaisApiService.preloadInBackground(this)
        setContent {
            DalroTixTheme {
                DalroTixApp()
            }
        }
    }

    /** Update checks resume with the app. */
    override fun onResume() {
        super.onResume()
        AppUpdateManager.onActivityResumed(this)
    }

    /** D-pad keys switch the UI to D-pad mode and may be taken by its focus recovery. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        TvUiUtils.onKeyEvent(event) || super.dispatchKeyEvent(event)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        TvUiUtils.onTouchEvent()
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        @Volatile
        var isPlayerActive = false

        /** Broadcast sent by the picture-in-picture play/pause button; the player registers its receiver. */
        const val ACTION_PIP_CONTROL = "com.dalrotix.app.ACTION_PIP_CONTROL"

        /**
         * Enters picture-in-picture (16:9) with one action: pause while [isPlaying], else play.
         * Throws where the device has no picture-in-picture (before API 26 too); the player shows a
         * toast then.
         */
        fun enterPipWithControls(activity: Activity?, isPlaying: Boolean) {
            if (activity == null) return
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) throw UnsupportedOperationException("picture-in-picture")
            activity.enterPictureInPictureMode(pipParams(activity, isPlaying))
        }

        /** Updates the play/pause action of a window already in picture-in-picture. */
        fun updatePipControls(activity: Activity?, isPlaying: Boolean) {
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            activity.setPictureInPictureParams(pipParams(activity, isPlaying))
        }

        private fun pipParams(activity: Activity, isPlaying: Boolean): PictureInPictureParams {
            val intent = Intent(ACTION_PIP_CONTROL).setPackage(activity.packageName)
            val pending = PendingIntent.getBroadcast(
                activity, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val icon = Icon.createWithResource(
                activity,
                if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )
            val title = if (isPlaying) "Pausar" else "Reproduzir"
            return PictureInPictureParams.Builder()
                .setAspectRatio(Rational(16, 9))
                .setActions(listOf(RemoteAction(icon, title, title, pending)))
                .build()
        }
    }
}
