/*
 * Renders a search-result poster card as layers in one Box: the poster fills the card, a rating
 * badge may sit in the top-right corner, and on TV a hint strip may appear at the bottom when the
 * card has focus. The inputs are fixed when the object is built, and the card is drawn by calling
 * the instance as a composable. The TV-mode and focus values are read as MutableState inside
 * invoke, so changing them recomposes the overlays without building a new object.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.ui.theme.orangePrimary

internal class SearchPosterCardContent(
    private val posterUrl: String,
    private val title: String,
    private val isSeries: Boolean,
    private val cleanRating: String?,
    private val isTvModeState: MutableState<Boolean>,
    private val isFocusedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // The poster is the first child, so it is drawn underneath. The badge and the hint
            // strip are added after it and paint over it.
            CachedCoilPoster(
                posterUrl,
                title,
                isSeries,
                Modifier.fillMaxSize(),
            )

            // The badge shows only for a non-null rating. An empty string still shows a badge with
            // just the star and a space.
            if (cleanRating != null) {
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(6.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.72f))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                ) {
                    Text(
                        text = "★ $cleanRating",
                        color = Color(0xFFFBBF24),
                        fontSize = if (isTvModeState.value) 10.sp else 9.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }

            // Both conditions must hold, so the hint never shows in touch mode or on unfocused TV
            // cards. Reading both states here makes focus changes recompose this card.
            if (isTvModeState.value && isFocusedState.value) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.86f))))
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                ) {
                    Text(
                        text = if (isSeries) "OK • Ver episódios" else "OK • Ver detalhes",
                        color = orangePrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
