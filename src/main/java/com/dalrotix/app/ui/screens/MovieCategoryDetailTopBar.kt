/*
 * Draws a one-row header for a D-pad driven category screen and links focus between its back
 * button, its optional search button and the grid below. The three FocusRequesters belong to the
 * caller, and firstGridCardRequester is not attached here, so the grid must attach it to its first
 * card for down moves to land. Each focus link is chosen by the same checks that decide what
 * exists: an empty movie list gives no down target, and a null onOpenSearch removes both the
 * search button and the back button's right link.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Top bar of the movie category detail screen: back button and title on the left,
 * optional search button on the right.
 */
internal class MovieCategoryDetailTopBar(
    val onOpenSearch: (() -> Unit)?,
    val movies: List<*>,
    val firstGridCardRequester: FocusRequester,
    val searchButtonRequester: FocusRequester,
    val backButtonRequester: FocusRequester,
    val onBack: () -> Unit,
    val categoryTitle: String,
) {

    @Composable
    operator fun invoke() {
        // SpaceBetween, together with the weighted left group, pins the search button to the right
        // edge whatever the title length.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the left group all the width the search button leaves, so a long
            // title is cut short rather than pushing search off the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = onBack,
                    modifier =
                        Modifier.size(38.dp).tvDpadFocusable(
                            shape = RoundedCornerShape(10.dp),
                            scaleOnFocus = 1.08f,
                            focusRequester = this@MovieCategoryDetailTopBar.backButtonRequester,
                            downFocusRequester =
                                if (this@MovieCategoryDetailTopBar.movies.isNotEmpty()) {
                                    // Down from back reaches the first card only when movies has
                                    // items; with an empty list no down target is passed.
                                    this@MovieCategoryDetailTopBar.firstGridCardRequester
                                } else {
                                    null
                                },
                            rightFocusRequester =
                                if (this@MovieCategoryDetailTopBar.onOpenSearch != null) {
                                    // The right link exists only while onOpenSearch is non-null,
                                    // the same condition that draws the search button below.
                                    this@MovieCategoryDetailTopBar.searchButtonRequester
                                } else {
                                    null
                                },
                        ),
                ) {
                    // A null contentDescription leaves the icon without a spoken label.
                    Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                }
                Spacer(Modifier.width(6.dp))
                // One line with Ellipsis means a long category name is truncated inside the
                // weighted row instead of wrapping and growing the bar's height.
                Text(
                    text = categoryTitle,
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // This null check smart-casts the val property, so onOpenSearch can be passed as the
            // non-null onClick below.
            if (onOpenSearch != null) {
                // ── Botão de busca ───────────────────────
                var shape = RoundedCornerShape(10.dp)
                // The same shape goes to tvDpadFocusable and to Surface, so the focus outline
                // follows the drawn 10 dp corners; the border is white at 9 percent opacity.
                var border = BorderStroke(0.8.dp, Color.White.copy(alpha = 0.09f))
                // The left link always targets the back button, since that button is drawn in
                // every case; no up or right link is set.
                Surface(
                    onClick = onOpenSearch,
                    modifier =
                        Modifier.tvDpadFocusable(
                            shape = shape,
                            scaleOnFocus = 1.05f,
                            focusRequester = this@MovieCategoryDetailTopBar.searchButtonRequester,
                            downFocusRequester =
                                if (this@MovieCategoryDetailTopBar.movies.isNotEmpty()) {
                                    // Down uses the same non-empty check as the back button, so
                                    // both buttons lead to the same first card.
                                    this@MovieCategoryDetailTopBar.firstGridCardRequester
                                } else {
                                    null
                                },
                            leftFocusRequester = this@MovieCategoryDetailTopBar.backButtonRequester,
                        ),
                    shape = shape,
                    color = Color(0xFF161B26),
                    border = border,
                ) {
                    Icon(Icons.Filled.Search, contentDescription = null, tint = Color.White)
                }
            }
        }
    }
}
