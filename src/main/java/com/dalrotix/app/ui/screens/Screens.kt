package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import com.dalrotix.app.ui.components.TvHeroSpotlightItem
import coil.compose.AsyncImagePainter
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

// Targets of the Screens.kt lambda classes that several screens share.

// Colours the screens read by bare name; TextSecondary is the theme's.
internal val SkyBlue = Color(0xFF38BDF8)
internal val TextSecondary = com.dalrotix.app.ui.theme.TextSecondary

/**
 * Runs [content] in [composer], the way a composable's restart lambda re-runs it when its scope
 * recomposes. A composable lambda is compiled to a (Composer, Int) function, which this calls.
 */
@Suppress("UNCHECKED_CAST")
internal fun recompose(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer, changed)
}

/** Flips a Boolean state. */
@Suppress("UNCHECKED_CAST")
internal fun toggleState(state: MutableState<*>) {
    val flag = state as MutableState<Boolean>
    flag.value = !flag.value
}

/** Keeps a Boolean state equal to whether the observed element has focus. */
@Suppress("UNCHECKED_CAST")
internal fun observeFocus(state: MutableState<*>, focusState: FocusState) {
    (state as MutableState<Boolean>).value = focusState.isFocused
}

/** Stores whether the list is scrolling into a Boolean state. */
@Suppress("UNCHECKED_CAST")
internal fun onScrollStateChange(state: MutableState<*>, value: Boolean) {
    (state as MutableState<Boolean>).value = value
}

/** Empties a search field's text. */
internal fun clearSearchFromField(state: MutableState<String>) {
    state.value = ""
}

/** A catalog entry's list key. */
internal fun normalizedEntryKey(entry: NormalizedCatalogEntry): Any = entry.key

/** Opens one item of a catalog row, with the entry it came from. */
@Suppress("UNCHECKED_CAST")
internal fun carouselEntryClick(onClick: Function2<*, *, *>, entry: NormalizedCatalogEntry, item: CategoryCarouselItem) {
    (onClick as (NormalizedCatalogEntry, CategoryCarouselItem) -> Unit)(entry, item)
}

/** Opens a catalog entry. */
@Suppress("UNCHECKED_CAST")
internal fun catalogEntryClick(onClick: Function1<*, *>, entry: NormalizedCatalogEntry) {
    (onClick as (NormalizedCatalogEntry) -> Unit)(entry)
}

/** Long press on a catalog entry. */
@Suppress("UNCHECKED_CAST")
internal fun catalogEntryLongClick(onLongClick: Function1<*, *>, entry: NormalizedCatalogEntry) {
    (onLongClick as (NormalizedCatalogEntry) -> Unit)(entry)
}

/** Stores a Boolean into its state. */
@Suppress("UNCHECKED_CAST")
internal fun screensLambda125(state: MutableState<*>, value: Boolean) {
    (state as MutableState<Boolean>).value = value
}

/** An image that fails to load sets its failed flag, as the logo error handler does. */
@Suppress("UNCHECKED_CAST")
internal fun screensLambda30(state: MutableState<*>, error: AsyncImagePainter.State.Error) {
    (state as MutableState<Boolean>).value = true
}

/** Shows [item] in the hero spotlight. */
internal fun setHeroSpotlight(state: MutableState<TvHeroSpotlightItem?>, item: TvHeroSpotlightItem) {
    state.value = item
}

/** Clears the hero spotlight when it still shows [item]. */
internal fun clearHeroSpotlight(state: MutableState<TvHeroSpotlightItem?>, item: TvHeroSpotlightItem) {
    if (state.value == item) state.value = null
}
