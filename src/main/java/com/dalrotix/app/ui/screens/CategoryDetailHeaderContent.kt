/*
 * Draws a one-row header for a category screen: a back button and the category title on the left
 * and, only when onOpenSearch is non-null, a search chip on the right. The class holds its inputs,
 * and invoke() composes the row, so an instance is called like a composable function. Focus links
 * between the two buttons and the first grid card are set through tvDpadFocusable with the three
 * FocusRequesters; firstGridCardRequester is attached to grid index 0 by SeriesGridItemContent,
 * and the two button requesters are attached here.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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

import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.tvDpadFocusable

private class CategoryDetailHeaderContent(
    private val onOpenSearch: (() -> Unit)?,
    private val seriesList: List<SeriesItem>,
    private val firstGridCardRequester: FocusRequester,
    private val searchButtonRequester: FocusRequester,
    private val backButtonRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val categoryTitle: String
) {

    @Composable
    operator fun invoke() {
        // With no series there is no card to move down to, so the down target is null; for
        // example, an empty list leaves both buttons with no down link.
        val gridEntry = if (seriesList.isEmpty()) null else firstGridCardRequester
        // The search chip below is composed under the same null check, so the back button links
        // right only to a requester that is actually attached.
        val searchFocusTarget = if (onOpenSearch == null) null else searchButtonRequester
        // One shape is passed both to tvDpadFocusable and to the Surface, so the focus decoration
        // and the chip use the same 10.dp corners.
        val shape = RoundedCornerShape(10.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the left group all the width the search chip leaves, so a long
            // title is cut by the one-line ellipsis instead of pushing the chip out of the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The back button links down to the first card and right to search, each only when
                // that target exists, and it scales to 1.08 while focused.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(38.dp)
                        .tvDpadFocusable(
                            shape = shape,
                            scaleOnFocus = 1.08f,
                            focusRequester = backButtonRequester,
                            downFocusRequester = gridEntry,
                            rightFocusRequester = searchFocusTarget
                        )
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White,
                        modifier = Modifier.size(16.dp)
                    )
                }
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = categoryTitle,
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (onOpenSearch != null) {
                // The whole chip is clickable through Surface's onClick. Left returns to the back
                // button, and down repeats the empty-list check used for gridEntry, giving the
                // same null-or-card result.
                Surface(
                    onClick = onOpenSearch,
                    shape = shape,
                    color = Color(0xFF161B26),
                    border = BorderStroke(0.8.dp, Color.White.copy(alpha = 0.09f)),
                    modifier = Modifier.tvDpadFocusable(
                        shape = shape,
                        scaleOnFocus = 1.05f,
                        focusRequester = searchButtonRequester,
                        downFocusRequester = if (seriesList.isEmpty()) null else firstGridCardRequester,
                        leftFocusRequester = backButtonRequester
                    )
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The icon has no content description because the text beside it already
                        // labels the chip.
                        Icon(
                            imageVector = Icons.Filled.Search,
                            contentDescription = null,
                            tint = TextSecondary,
                            modifier = Modifier.size(15.dp)
                        )
                        Text(
                            text = "Arama yap...",
                            color = TextSecondary,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
