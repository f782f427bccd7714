/*
 * Draws one chip of the catalog selector inside a lazy list and turns a click on it into a catalog
 * switch on the view model. The item index picks a catalog from the success state's list, and the
 * chip is styled as selected when that catalog equals the active one. Only the chip at index 0
 * registers firstChipRequester, so focus requests sent to the row land on its first chip. From any
 * chip, D-pad up goes to the entry requester and down goes to the grid's first card.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Holds the state snapshot and the three focus requesters that link the chip row to its
 * neighbours. The index given at call time must lie within availableCatalogs, or the list lookup
 * throws.
 */
internal class CatalogChipItem(
    private val successState: com.dalrotix.app.ui.viewmodel.CatalogUiState.Success,
    private val firstChipRequester: FocusRequester,
    private val effectiveEntryRequester: FocusRequester,
    private val firstGridCardRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
) {

    // One chip of the catalog row; the selected catalog is filled, the others are outlined.
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val cat = successState.availableCatalogs[index]
        val isSelected = cat == successState.activeCatalog
        Surface(
            modifier = Modifier
                .tvDpadFocusable(
                    shape = RoundedCornerShape(50),
                    scaleOnFocus = 1.05f,
                    focusRequester = if (index == 0) firstChipRequester else null,
                    upFocusRequester = effectiveEntryRequester,
                    downFocusRequester = firstGridCardRequester,
                )
                .clip(RoundedCornerShape(50))
                .clickable { viewModel.selectCatalog(cat) },
            shape = RoundedCornerShape(50),
            color = if (isSelected) orangePrimary else ChipBackground,
            border = if (isSelected) null else BorderStroke(1.dp, Color(0x22FFFFFF)),
        ) {
            // Label colours follow the fill: bold black text on the orange selected chip, medium
            // white text on the outlined ones.
            Text(
                text = cat.displayName,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                color = if (isSelected) Color.Black else Color.White,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }

    /**
     * Lets a caller invoke the object with an index from an items block, running the stored lambda
     * with the given LazyItemScope as its receiver.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = scope.content(index)
}
