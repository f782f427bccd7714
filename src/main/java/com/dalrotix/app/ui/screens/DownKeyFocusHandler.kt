package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.dalrotix.app.ui.viewmodel.CatalogUiState

/**
 * Ao pressionar D-pad para baixo, move o foco para o primeiro chip de catálogo,
 * para o botão de tentar novamente (em caso de erro) ou para o primeiro card da grade.
 */
private class DownKeyFocusHandler(
    private val successState: CatalogUiState.Success?,
    private val firstChipRequester: FocusRequester,
    private val retryButtonRequester: FocusRequester,
    private val firstGridCardRequester: FocusRequester,
    private val uiState: State<CatalogUiState>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only the KeyDown of D-pad down is handled. Its KeyUp and all other keys return false and
        // keep propagating.
        if (keyEvent.type == KeyEventType.KeyDown && nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            // Order matters: chips win whenever a catalog is listed, even if uiState is Error.
            // successState is the captured snapshot, while uiState is read live.
            val target = when {
                successState != null && successState.availableCatalogs.isNotEmpty() -> firstChipRequester
                uiState.value is CatalogUiState.Error -> retryButtonRequester
                else -> firstGridCardRequester
            }
            // requestFocus can throw if the requester is not attached. Then the event is not
            // consumed and false is returned.
            try {
                target.requestFocus()
                return true
            } catch (_: Throwable) {
                // Silencioso
            }
        }
        return false
    }
}
