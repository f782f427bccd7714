/*
 * Routes Android layout-change callbacks to lambda25, adding the nullable media player and the
 * Float aspect-ratio state ahead of the view.
 */
package com.dalrotix.app.ui.screens

import android.view.View
import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer

class PlayerScreenKtExternalSyntheticLambda25(private val mediaPlayer: MediaPlayer?, private val mediaAspectRatio: State<Float>) :
        View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        i: Int,
        i2: Int,
        i3: Int,
        i4: Int,
        i5: Int,
        i6: Int,
        i7: Int,
        i8: Int
    ) {
        // The eight Ints are the new left, top, right and bottom, then the old ones, as
        // View.OnLayoutChangeListener defines them, and they are passed through unchanged.
        lambda25(
            mediaPlayer,
            mediaAspectRatio,
            view,
            i,
            i2,
            i3,
            i4,
            i5,
            i6,
            i7,
            i8
        )
    }
}
