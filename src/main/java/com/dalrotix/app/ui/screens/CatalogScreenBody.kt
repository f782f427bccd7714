package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.ui.theme.darkBackground
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.rememberStremioTrailingPadding
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Stateless body: all state, the view model and the focus requesters come from the caller. This
 * composable only reads them, writes showConfigDialog, and forwards query edits to the view model.
 */
@Composable
internal fun CatalogScreenBody(
    uiState: State<CatalogUiState>,
    viewModel: CatalogViewModel,
    searchQuery: State<String>,
    firstChipRequester: FocusRequester,
    firstGridCardRequester: FocusRequester,
    retryButtonRequester: FocusRequester,
    effectiveEntryRequester: FocusRequester,
    addonButtonRequester: FocusRequester,
    showConfigDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkBackground)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // === 1. FILA SUPERIOR COMPACTA ===
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                val state = uiState.value
                Text(
                    text = "Catálogo Stremio & JSON",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The manifest name exists only in Success, so loading and error states show the
                // fixed label instead.
                Text(
                    text = if (state is CatalogUiState.Success) state.manifest.name else "Add-on Desacoplado",
                    color = orangePrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Only sets showConfigDialog; the caller owns and shows the dialog.
            // effectiveEntryRequester is the one attached to the search field below.
            Button(
                onClick = { showConfigDialog.value = true },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E2333)),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                modifier = Modifier.tvDpadFocusable(
                    shape = RoundedCornerShape(10.dp),
                    1.06f,
                    entryFocusRequester = effectiveEntryRequester,
                    focusRequester = addonButtonRequester,
                )
            ) {
                Icon(
                    imageVector = Icons.Rounded.Settings,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = "Add-on", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Success snapshot taken at composition time and shared by the key handler and the IME
        // search action. A change to uiState recomposes this body, so both callbacks see the
        // snapshot from the latest composition. The key handler also receives uiState to read the
        // live value.
        val uiSnapshotForSearch = uiState.value as? CatalogUiState.Success
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { newValue -> viewModel.updateSearchQuery(newValue) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .focusRequester(effectiveEntryRequester)
                .onPreviewKeyEvent { event ->
                    catalogSearchKeyEvent(
                        event = event,
                        successState = uiSnapshotForSearch,
                        firstChipRequester = firstChipRequester,
                        retryButtonRequester = retryButtonRequester,
                        firstGridCardRequester = firstGridCardRequester,
                        uiState = uiState,
                    )
                },
            placeholder = { Text("Buscar contenido...", fontSize = 14.sp, color = Color.Gray) },
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = "Buscar", tint = Color.Gray, modifier = Modifier.size(20.dp)) },
            trailingIcon = {
                val query = searchQuery.value
                if (query.isNotEmpty()) {
                    // Shown only while the query is non-empty. Clearing goes through the view
                    // model like any other edit, so searchQuery stays the single source of the
                    // field's text.
                    IconButton(onClick = { viewModel.updateSearchQuery("") }, modifier = Modifier.size(18.dp)) {
                        Icon(Icons.Rounded.Close, contentDescription = "Limpiar", tint = Color.Gray, modifier = Modifier.size(14.dp))
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search,
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    runCatching {
                        // Same condition that shows the chip row below, so firstChipRequester is
                        // only targeted when a chip can hold it. Otherwise focus goes to the first
                        // grid card.
                        if (uiSnapshotForSearch?.availableCatalogs?.isNotEmpty() == true) {
                            firstChipRequester.requestFocus()
                        } else {
                            firstGridCardRequester.requestFocus()
                        }
                    }
                },
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color(0xFF13151F),
                unfocusedContainerColor = Color(0xFF13151F),
                focusedBorderColor = orangePrimary,
                unfocusedBorderColor = Color(0x22FFFFFF),
            )
        )

        val stateForChips = uiState.value
        // Chips render only in Success with at least one catalog. Any focus move to
        // firstChipRequester must check the same condition.
        if (stateForChips is CatalogUiState.Success && stateForChips.availableCatalogs.isNotEmpty()) {
            Spacer(modifier = Modifier.height(10.dp))
            val chipEndPadding = rememberStremioTrailingPadding(false)
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(end = chipEndPadding),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are indexed by position with no key, so each chip is identified by its
                // index in availableCatalogs.
                items(stateForChips.availableCatalogs.size) { index ->
                    catalogChipItem(
                        successState = stateForChips,
                        firstChipRequester = firstChipRequester,
                        effectiveEntryRequester = effectiveEntryRequester,
                        firstGridCardRequester = firstGridCardRequester,
                        viewModel = viewModel,
                        catalog = stateForChips.availableCatalogs[index],
                    )
                }
            }
        }
    }
}
