/*
 * Renders the catalog screen. CatalogScreen collects the view model's UI state, active add-on URL
 * and search query as Compose State objects. It also creates the focus requesters and the
 * config-dialog flag, then hands all of them to CatalogScreenBody inside a provider that turns off
 * the content focus registry and the slot config. CatalogMetaCard draws one poster tile whose
 * background and border follow focus, and shows a logo when there is no poster or the image fails
 * to load. AddonConfigDialog keeps its own URL state that both the text field and the preset cards
 * write to, and AddonConfirmButton hands that text to onSave on press.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.SubcomposeAsyncImage
import com.dalrotix.app.R
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvScreenEntryFocusRequester
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Default fill of every CatalogMetaCard; the card swaps it for a warmer tone only when focused
 * outside DPAD mode. Internal, so other files in the module can reuse it.
 */
internal val CardBackground = Color(0xFF161924)
/**
 * Fill of an unselected preset card in AddonConfigDialog; a selected preset uses a tinted orange
 * instead.
 */
internal val ChipBackground = Color(0xFF1E2333)

/** Top-level host: resolves VM + nav callbacks, owns dialog state and focus requesters, delegates rendering to [CatalogScreenBody]. */
@Composable
fun CatalogScreen(
    model: CatalogViewModel = viewModel(),
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onConfigSave: (String, String) -> Unit = { _, _ -> },
) {
    // These three flows are kept as State objects and passed on unread, so their values are read
    // inside CatalogScreenBody rather than here.
    val ui = model.uiState.collectAsState()
    val activeAddon = model.activeAddonUrl.collectAsState()
    val query = model.searchQuery.collectAsState()
    // Plain remember, not rememberSaveable, so the dialog flag returns to false whenever this
    // composable leaves composition or is recreated.
    val showConfig = remember { mutableStateOf(false) }

    // Entry focus comes from the host when it provides one, otherwise from a local requester.
    val provider = LocalTvScreenEntryFocusRequester.current
    // Remembered even when the host supplies a requester, so the fallback keeps one stable
    // instance if the host's requester later becomes null.
    val fallbackDefaultEntry = remember { FocusRequester() }
    val entryFocusRequester: FocusRequester = provider ?: fallbackDefaultEntry
    // Each requester is remembered so it keeps the same identity across recompositions;
    // CatalogScreenBody receives them to attach to the first grid card, add-on button, first chip
    // and retry button.
    val firstGridCardRequester = remember { FocusRequester() }
    val addonButtonRequester = remember { FocusRequester() }
    val firstChipRequester = remember { FocusRequester() }
    val retryButtonRequester = remember { FocusRequester() }

    // UI rendering is extracted into [CatalogScreenBody].
    // Suppress the content focus registry and Stremio TV slot hooks while this screen is visible.
    CompositionLocalProvider(
        LocalTvContentFocusRegistry provides null,
        LocalStremioTvSlotConfig provides StremioTvSlotConfig(enabled = false),
    ) {
    // The trailing call invokes what CatalogScreenBody returns, and it runs inside the provider
    // block, so that code sees the null registry and disabled slot config.
    CatalogScreenBody(
        effectiveEntryRequester = entryFocusRequester,
        addonButtonRequester = addonButtonRequester,
        uiState = ui,
        showConfigDialog = showConfig,
        searchQuery = query,
        firstChipRequester = firstChipRequester,
        firstGridCardRequester = firstGridCardRequester,
        retryButtonRequester = retryButtonRequester,
        viewModel = model,
        onOpenSeries = onOpenSeries,
        onOpenMovie = onOpenMovie,
        activeAddonUrl = activeAddon,
    )()
    } // end CompositionLocalProvider

}

/**
 * Clicks go to onClick; the caller's modifier is applied first, before the card's own width,
 * focus, clip and click modifiers.
 */
@Composable
internal fun CatalogMetaCard(
    item: StremioMetaItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // isFocused drives:
    //   1. CardDefaults.cardColors(containerColor = CardBackground → #221711 on focus, outside DPAD mode)
    //   2. BorderStroke width 0.8dp → 1.5dp
    //   3. BorderStroke color 8 % white → 65 % white
    var isFocused by remember { mutableStateOf(false) }
    // Read by delegation, so each recomposition uses the current DPAD mode; it decides both the
    // ripple and whether the focus background applies.
    val dpadMode by TvUiUtils.isDpadModeActive
    // One shape shared by tvDpadFocusable, clip and the Card, so the focus scaling, the click
    // ripple and the card outline all follow the same 12dp corners.
    val shape = RoundedCornerShape(12.dp)

    // Focus scales the card through tvDpadFocusable and also changes border and background.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .tvDpadFocusable(shape = shape, scaleOnFocus = 1.05f, borderWidth = 0.dp, onFocusChange = { isFocused = it })
            .clip(shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = if (dpadMode) null else LocalIndication.current,
                onClick = onClick,
            ),
        shape = shape,
        colors = CardDefaults.cardColors(
            // Only apply the focus background outside DPAD mode; in DPAD mode the default fill stays.
            containerColor = if (dpadMode || !isFocused) CardBackground else Color(0xFF221711),
        ),
        border = BorderStroke(
            width = if (isFocused) 1.5f.dp else 0.8f.dp,
            color = Color.White.copy(alpha = if (isFocused) 0.65f else 0.08f),
        ),
    ) {
        // Poster area on top, text block below.
        Column(Modifier.fillMaxWidth()) {
            // aspectRatio 0.68 sets height from width: a 100dp-wide card gets a poster box about
            // 147dp tall, whatever the image size.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.68f)
                    .background(Color(0xFF0F1118)),
            ) {
                // Null, empty or whitespace-only poster strings skip the image request entirely
                // and fall through to the static logo.
                if (!item.poster.isNullOrBlank()) {
                    // Crop fills the fixed-ratio box. While loading, a small spinner is centred in
                    // it; if loading fails, the logo is shown instead of the poster.
                    SubcomposeAsyncImage(
                        model = item.poster,
                        contentDescription = item.name,
                        modifier = Modifier.fillMaxSize(),
                        loading = {
                            CircularProgressIndicator(
                                Modifier.size(24.dp).align(Alignment.Center),
                                color = orangePrimary,
                            )
                        },
                        error = {
                            Image(
                                painter = painterResource(id = R.drawable.dalrotix_logo),
                                contentDescription = null,
                                modifier = Modifier.size(36.dp).align(Alignment.Center),
                            )
                        },
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Placeholder used when no poster string exists; its fill differs slightly
                    // from the box behind it.
                    Box(
                        Modifier.fillMaxSize().background(Color(0xFF141722)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.dalrotix_logo),
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                        )
                    }
                }
            }
            // Title takes at most two lines and ends in an ellipsis, so long names do not change
            // the card height beyond two lines.
            Column(Modifier.padding(8.dp)) {
                Text(
                    item.name,
                    color = Color.White,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // SpaceBetween pins the year to the left edge and the genre to the right edge of
                // the row.
                Spacer(Modifier.height(2.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null year becomes empty text, which keeps the row layout, so the genre
                    // still sits at the right edge.
                    Text(item.cleanYear ?: "", color = Color.Gray, fontSize = 11.sp)
                    // Only the first genre is shown; a null or empty genre list shows nothing
                    // there.
                    item.genres?.firstOrNull()?.let {
                        Text(it, color = orangePrimary, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * The dialog never closes itself: visibility belongs to the caller, which must react to onDismiss
 * or onSave.
 */
@Composable
fun AddonConfigDialog(
    currentUrl: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Seeded from currentUrl only on first composition; remember has no key, so a later change to
    // currentUrl does not overwrite what the user typed.
    val urlState = remember { mutableStateOf(currentUrl) }
    // Label-to-URL pairs; the URL half is what gets written into the text field when a preset is
    // tapped.
    val presets = listOf(
        "Torrentio (Default)" to "https://torrentio.strem.fun/manifest.json",
        "Cinemeta (Oficial)" to "https://v3-cinemeta.strem.io/manifest.json",
        "Streams JSON Demo" to "https://raw.githubusercontent.com/teste/streams.json",
    )

    // Tapping outside or pressing back calls onDismiss, the same as the Cancelar button.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF181B26),
        title = { Text("Adicionar/Trocar Fonte de Fluxo", color = Color.White, fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.fillMaxWidth()) {
                Text("Insira a URL do manifesto de Addons (Stremio) ou selecione um predefinido:", color = Color.Gray, fontSize = 13.sp)
                Spacer(Modifier.height(12.dp))
                // Single-line field bound to urlState, so typing and preset taps edit the same
                // value.
                OutlinedTextField(
                    value = urlState.value,
                    onValueChange = { urlState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("https://example.com/manifest.json", color = Color.DarkGray) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = orangePrimary,
                        unfocusedBorderColor = Color.Gray.copy(alpha = 0.3f),
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        cursorColor = orangePrimary,
                    ),
                )
                Spacer(Modifier.height(16.dp))
                Text("Sugestões de Fontes Populares:", color = Color.LightGray, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // Capped at 160dp tall, so the list scrolls once the presets need more space than
                // that.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 160.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each pair is destructured into its display name and its URL.
                    items(presets) { (name, url) ->
                        val isSelected = urlState.value == url
                        // Tapping a card replaces the whole field text with that preset's URL.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { urlState.value = url },
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSelected) orangePrimary.copy(alpha = 0.2f) else ChipBackground,
                            ),
                            shape = RoundedCornerShape(6.dp),
                            border = if (isSelected) BorderStroke(1.2.dp, orangePrimary) else null,
                        ) {
                            Column(Modifier.padding(8.dp)) {
                                Text(
                                    name,
                                    color = if (isSelected) orangePrimary else Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 12.sp,
                                )
                                Spacer(Modifier.height(1.dp))
                                // The URL is cut to one line with an ellipsis; the full value is
                                // still what gets stored when the card is tapped.
                                Text(
                                    url,
                                    color = if (isSelected) orangePrimary.copy(alpha = 0.8f) else Color.Gray,
                                    fontSize = 10.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { AddonConfirmButton(onSave = onSave, urlState = urlState) },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(8.dp), scaleOnFocus = 1.05f
            )) {
                // Cancel only calls onDismiss; the edited URL is discarded because nothing is
                // passed back.
                Text("Cancelar", color = Color.LightGray)
            }
        },
    )
}

/** Saves the URL typed or picked in the add-on dialog. */
@Composable
private fun AddonConfirmButton(onSave: (String) -> Unit, urlState: MutableState<String>) {
    // urlState is read at click time, so onSave receives the latest typed or picked text as-is. It
    // is not trimmed or checked here.
    Button(
        onClick = { onSave(urlState.value) },
        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
        modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(8.dp), scaleOnFocus = 1.05f),
    ) {
        // The dialog stays open after saving unless the onSave handler hides it.
        Text("Salvar", color = Color.White)
    }
}
