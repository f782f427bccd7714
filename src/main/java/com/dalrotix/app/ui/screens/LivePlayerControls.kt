/*
 * Draws the bottom control strip of the live TV player over a gradient that runs from transparent
 * to black. Play/pause, reload, mute and a scale-mode cycler sit in a left group, and a
 * full-screen button sits on the right. The composable keeps no state of its own. Each button
 * reads or writes a state holder passed in by the caller, so the caller must observe those holders
 * to act on the clicks. The scale button is the one that also acts directly: it advances the
 * shared index, saves the chosen mode, sets the banner text and applies the mode to the VLC
 * player.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Barra de controles inferior do LiveTV.
 */
@Composable
fun AnimatedVisibilityScope.LivePlayerControls(
    togglePlayPauseAction: () -> Unit,
    isPlaying: MutableState<Boolean>,
    retryTrigger: MutableIntState,
    isMuted: MutableState<Boolean>,
    currentScaleIndex: MutableIntState,
    scaleModeNames: List<String>,
    prefs: SharedPreferences,
    scaleModeIds: List<String>,
    scaleModeLabels: List<String>,
    liveVideoLayoutRef: Array<VLCVideoLayout?>,
    vlcMediaPlayer: MediaPlayer,
    liveScaleBannerText: MutableState<String?>,
    isFullScreen: MutableState<Boolean>
) {
                    // Barra de controles inferior
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Brush.verticalGradient(colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Left-hand group. The outer row's SpaceBetween pushes this group and the
                        // full-screen button to opposite edges.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Botão Play/Pause
                            Surface(
                                modifier = Modifier
                                    .size(30.dp)
                                    .liveTvDpadFocusable(shape = CircleShape, focusedScale = 1.08f, borderColor = Color.White)
                                    .clickable { togglePlayPauseAction() },
                                shape = CircleShape,
                                color = orangePrimary
                            ) {
                                // The icon follows isPlaying, but the click only calls
                                // togglePlayPauseAction and never writes isPlaying. The icon flips
                                // only when the caller updates that state.
                                Icon(
                                    if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                                    null,
                                    tint = Color.Black,
                                    modifier = Modifier.padding(4.dp)
                                )
                            }
                            
                            // Botão Reload
                            Surface(
                                modifier = Modifier
                                    .size(26.dp)
                                    .liveTvDpadFocusable(shape = CircleShape, focusedScale = 1.08f)
                                    .clickable { retryTrigger.intValue++ },
                                shape = CircleShape,
                                color = Color.Black.copy(alpha = 0.5f)
                            ) {
                                // Reload just increments retryTrigger, so each click yields a new
                                // value (for example 2 becomes 3). Whatever observes the counter
                                // sees a change even on repeated clicks.
                                Icon(Icons.Default.Refresh, null, tint = Color.White, modifier = Modifier.padding(4.dp))
                            }

                            // Botão Mute/Unmute
                            Surface(
                                modifier = Modifier
                                    .size(26.dp)
                                    .liveTvDpadFocusable(shape = CircleShape, focusedScale = 1.08f)
                                    .clickable { isMuted.value = !isMuted.value },
                                shape = CircleShape,
                                color = Color.Black.copy(alpha = 0.5f)
                            ) {
                                // The icon follows isMuted. The click above only flips that flag
                                // and does not touch the player's volume here.
                                Icon(
                                    if (isMuted.value) Icons.Default.VolumeOff else Icons.Default.VolumeUp,
                                    null,
                                    tint = Color.White,
                                    modifier = Modifier.padding(4.dp)
                                )
                            }

                            // Botão de Dimensionamento (Live TV)
                            Surface(
                                modifier = Modifier
                                    .liveTvDpadFocusable(shape = RoundedCornerShape(6.dp), focusedScale = 1.05f)
                                    .clickable {
                                        // The remainder wraps the index back to the first mode;
                                        // with four modes, index 3 advances to 0. scaleModeNames
                                        // must not be empty, since a remainder by zero throws
                                        // ArithmeticException. scaleModeIds and scaleModeLabels
                                        // must have at least as many entries, because next indexes
                                        // them too.
                                        val next = (currentScaleIndex.intValue + 1) % scaleModeNames.size
                                        // Updating the shared index recomposes this button,
                                        // changing its highlight and its short name.
                                        currentScaleIndex.intValue = next
                                        // Saves the mode's id, not its index, under this key.
                                        // apply() updates the preferences in memory at once and
                                        // writes to disk in the background, so the click does not
                                        // block.
                                        prefs.edit().putString("live_video_scale_id", scaleModeIds[next]).apply()
                                        // The banner uses the longer scaleModeLabels entry, while
                                        // the button itself shows the scaleModeNames entry. This
                                        // click sets the banner text but never clears it.
                                        liveScaleBannerText.value = "Dimensionamento: ${scaleModeLabels[next]}"
                                        // liveVideoLayoutRef is read at slot 0 only, and that slot
                                        // may still be null when the click happens.
                                        val layout = liveVideoLayoutRef[0]
                                        // With no layout, both width and height fall back to 0
                                        // rather than skipping the call below.
                                        val layoutW = layout?.width ?: 0
                                        val layoutH = layout?.height ?: 0
                                        // The player receives the new index together with the
                                        // layout's current pixel size, so the mode is applied
                                        // immediately instead of waiting for a recomposition.
                                        applyVlcScaleMode(vlcMediaPlayer, next, layoutW, layoutH)
                                    },
                                shape = RoundedCornerShape(6.dp),
                                color = if (currentScaleIndex.intValue != 0) orangePrimary.copy(alpha = 0.85f) else Color.Black.copy(alpha = 0.6f),
                                border = BorderStroke(0.5.dp, if (currentScaleIndex.intValue != 0) orangePrimary else Color.White.copy(alpha = 0.25f))
                            ) {
                                // The surrounding surface is filled and bordered in orange
                                // whenever the index is not 0. Index 0 therefore appears as the
                                // plain default, and any other mode stands out.
                                Row(modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // The icon is fixed at 12 dp so it lines up with the 8 sp
                                    // label.
                                    Icon(
                                        Icons.Default.AspectRatio,
                                        null,
                                        tint = Color.White,
                                        modifier = Modifier.size(12.dp)
                                    )
                                    // A 3 dp gap separates the icon from the mode name.
                                    Spacer(Modifier.width(3.dp))
                                    // The label is read from scaleModeNames at the current index.
                                    // That index must stay within that list, which the wrap-around
                                    // above ensures for clicks made here.
                                    Text(scaleModeNames[currentScaleIndex.intValue], color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }

                        // Botão Tela Cheia
                        Surface(
                            modifier = Modifier
                                .liveTvDpadFocusable(shape = RoundedCornerShape(6.dp), focusedScale = 1.06f)
                                .clickable { isFullScreen.value = true },
                            shape = RoundedCornerShape(6.dp),
                            color = Color.Black.copy(alpha = 0.6f),
                            border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.25f))
                        ) {
                            // Full-screen button. Its click only sets isFullScreen to true and
                            // nothing in this strip sets it back to false, so leaving full screen
                            // is handled wherever that state is observed.
                            Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The icon matches the 12 dp size used on the scale button,
                                // keeping the two pill buttons consistent.
                                Icon(
                                    Icons.Default.Fullscreen,
                                    null,
                                    tint = Color.White,
                                    modifier = Modifier.size(12.dp)
                                )
                                // This gap is 4 dp, slightly wider than the 3 dp gap on the scale
                                // button.
                                Spacer(Modifier.width(4.dp))
                                // The label is a fixed string, unlike the scale button's label,
                                // which changes with the index.
                                Text("FULL", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
}
