/*
 * Draws the title row of a media carousel with a clickable see-all action, and an empty
 * placeholder box sized like a carousel card. Both composables read the D-pad mode state from
 * TvUiUtils.isDpadModeActive(). The header hands that state to applyFocusProperties to decide
 * whether its action can take focus. The skeleton uses it to choose fixed TV sizes or a 2:3 card.
 * The two internal functions run the header or the skeleton through recompose with the Composer
 * and change mask they are given.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.TvUiUtils

@Composable
fun CategoryCarouselHeader(title: String, onSeeAll: () -> Unit, modifier: Modifier = Modifier, actionLabel: String = "Ver tudo") {
    // The State object is kept rather than its value, so the current value is read inside the
    // focusProperties block.
    val dpadMode = TvUiUtils.isDpadModeActive()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title only the width left after the action row, so a long title is
        // cut to one line with an ellipsis and does not push the action out.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
        // Order matters here: clip comes before clickable so the press ripple keeps the rounded
        // shape, and padding after clickable keeps the padding inside the touch area.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .focusProperties { applyFocusProperties(dpadMode, this) }
                .clickable(onClick = onSeeAll)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = actionLabel,
                color = orangePrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(2.dp))
            // Putting the title in the description tells the actions apart, e.g. title "Filmes"
            // gives "Ver tudo de Filmes".
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = "$actionLabel de $title",
                modifier = Modifier.size(16.dp),
                tint = orangePrimary
            )
        }
    }
}

@Composable
fun CarouselCardSkeleton(
    horizontal: Boolean = false,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    // On TV the width is a fixed constant picked by orientation; otherwise
    // rememberCarouselCardWidth supplies it and horizontal has no effect.
    val cardWidth = if (isTv) {
        if (horizontal) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH
    } else {
        rememberCarouselCardWidth(isTv)
    }
    // A TV card gets a fixed height, while other cards take their height from width at 2:3, so a
    // width of 120.dp gives 180.dp.
    val imageModifier = if (isTv) {
        Modifier.height(TV_CAROUSEL_IMAGE_HEIGHT)
    } else {
        Modifier.aspectRatio(2f / 3f)
    }
    // The corner radius follows the same TV or phone choice, 10.dp or 12.dp.
    Box(
        modifier = modifier
            .width(cardWidth)
            .then(imageModifier)
            .clip(RoundedCornerShape(if (isTv) 10.dp else 12.dp))
            .background(Color(0xFF181C2A))
    )
}

// The header's "Ver tudo" action is not focusable while D-pad mode is active.
internal fun applyFocusProperties(dpadMode: State<Boolean>, properties: FocusProperties) {
    // This only ever turns focus off; when D-pad mode is inactive, canFocus keeps whatever value
    // it already had.
    if (dpadMode.value) {
        properties.canFocus = false
    }
}

// Restart entries of the header and the skeleton, with the arguments their lambda classes captured.

internal fun mediaCarouselRowSkeleton(horizontal: Boolean, modifier: Modifier, flags: Int, flags1: Int, composer: Composer?, changed: Int) =
    recompose(composer!!, changed) { CarouselCardSkeleton(horizontal, modifier) }

/**
 * A null modifier falls back to the empty Modifier, but a null composer makes the !! throw a
 * NullPointerException.
 */
internal fun mediaCarouselRowHeader(title: String, onClick: () -> Unit, modifier: Modifier?, flags: Int, flags1: Int, composer: Composer?, changed: Int) =
    recompose(composer!!, changed) { CategoryCarouselHeader(title, onClick, modifier ?: Modifier) }
