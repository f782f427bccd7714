package com.dalrotix.app.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.darkBackground
import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel

class CatalogScreenBody(
    private val effectiveEntryRequester: FocusRequester,
    private val addonButtonRequester: FocusRequester,
    private val uiState: State<CatalogUiState>,
    private val showConfigDialog: MutableState<Boolean>,
    private val searchQuery: State<String>,
    private val firstChipRequester: FocusRequester,
    private val firstGridCardRequester: FocusRequester,
    private val retryButtonRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val activeAddonUrl: State<String>
) {
    @Composable
    operator fun invoke() {
        // The content receives the Scaffold's padding so it is laid out clear of the top bar.
        Scaffold(
            topBar = {
                CatalogScreenTopBar(
                    effectiveEntryRequester,
                    addonButtonRequester,
                    uiState,
                    showConfigDialog,
                    searchQuery,
                    firstChipRequester,
                    firstGridCardRequester,
                    retryButtonRequester,
                    viewModel
                )
            },
            containerColor = darkBackground
        ) {
                padding ->
            CatalogScreenContent(
                uiState,
                retryButtonRequester,
                viewModel,
                searchQuery,
                firstGridCardRequester,
                onOpenSeries,
                onOpenMovie
            )(padding)
        }
        // The dialog sits outside the Scaffold and appears only while showConfigDialog is true;
        // dismissing and saving both clear that flag to close it.
        if (showConfigDialog.value) {
            val configUrl = activeAddonUrl.value
            // remember keeps one dismiss lambda across recompositions, while onSave is rebuilt on
            // each one.
            val onDismiss = remember {
                { showConfigDialog.value = false
                }
            }
            // The flag is cleared before setAddonUrl runs, so the dialog closes even if that call
            // throws.
            val onSave = { newUrl: String ->
                showConfigDialog.value = false
                viewModel.setAddonUrl(newUrl)
            }
            AddonConfigDialog(
                currentUrl = configUrl,
                onDismiss = onDismiss,
                onSave = onSave
            )
        }
    }
}
