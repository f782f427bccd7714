package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.screens.SupabaseAuthManager

// Small state readers and writers for the app screen, plus the click handlers for movie and series cards.
private fun isAuthenticated(state: MutableState<Boolean>): Boolean = state.value

internal fun setAuthenticated(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun currentTab(state: MutableState<AppNavTab>): AppNavTab = state.value

internal fun isSearchShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setSearchShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isSettingsShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setSettingsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun searchQuery(state: MutableState<String>): String = state.value

internal fun selectedCategory(state: MutableState<String>): String = state.value

internal fun selectedProvider(state: MutableState<String>): String = state.value

internal fun featuredState(state: MutableState<DynamicFeaturedState>): DynamicFeaturedState = state.value

internal fun catalogSelection(
    state: MutableState<Triple<CatalogGroup, String, String>?>
): Triple<CatalogGroup, String, String>? = state.value

internal fun addonCatalogBundle(state: MutableState<UserAddonCatalogBundle>): UserAddonCatalogBundle = state.value

private fun playingMedia(state: MutableState<PlayingMedia?>): PlayingMedia? = state.value

internal fun selectedSeries(state: MutableState<SeriesItem?>): SeriesItem? = state.value

internal fun selectedMovie(state: MutableState<MovieItem?>): MovieItem? = state.value

internal fun selectedTab(state: MutableState<AppNavTab>): AppNavTab = state.value

internal fun isPlayerShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setPlayerShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isPaywallShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setPaywallShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMenuOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isDetailsOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setDetailsOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isExpiredPaywallShown(state: MutableState<Boolean>): Boolean = state.value

internal fun setExpiredPaywallShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun blockedCardTitle(state: MutableState<String>): String = state.value

private fun pendingMovie(state: MutableState<MovieItem?>): MovieItem? = state.value

private fun pendingSeries(state: MutableState<SeriesItem?>): SeriesItem? = state.value

private fun markAuthenticated(isAuthenticatedState: MutableState<Boolean>) {
    setAuthenticated(isAuthenticatedState, true)
}

/**
 * Has the same effect as markAuthenticated; both only set the flag to true.
 */
private fun markAuthenticatedFromLogin(isAuthenticatedState: MutableState<Boolean>) {
    setAuthenticated(isAuthenticatedState, true)
}

// Access is granted by a premium or access flag with days left; while the profile is still
// loading, the locally stored access state decides.
private fun hasActiveAccess(context: Context, profileStateDelegate: State<ProfileUiState>): Boolean {
    val profile = profileState(profileStateDelegate)
    val hasActiveProfileAccess = profile.isPremium || profile.hasAccess
    // Both conditions are needed: a premium or access flag with zero or negative days left does
    // not grant access, even if the flag is set.
    return if (hasActiveProfileAccess && profile.daysRemaining > 0) {
        true
    } else if (profile.isLoading) {
        SupabaseAuthManager.hasActiveAccess(context)
    } else {
        false
    }
}

private fun handleMovieCardClick(
    hasActiveAccessNow: () -> Boolean,
    selectedMovieForDetails: MutableState<MovieItem?>,
    blockedCardTitleState: MutableState<String>,
    pendingMovieAfterPayment: MutableState<MovieItem?>,
    pendingSeriesAfterPayment: MutableState<SeriesItem?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    movie: MovieItem
) {
    // The lambda is called at click time, so the check uses the access state as it is at that
    // moment.
    if (hasActiveAccessNow()) {
        setSelectedMovie(selectedMovieForDetails, movie)
    } else {
        setBlockedCardTitle(blockedCardTitleState, movie.name)
        setPendingMovie(pendingMovieAfterPayment, movie)
        // Clearing the other pending slot keeps at most one item pending; a later blocked click
        // replaces any earlier one.
        setPendingSeries(pendingSeriesAfterPayment, null)
        // The blocked title and pending movie are set before the modal is shown, so the modal
        // never opens with stale values.
        setExpiredPaywallShown(showExpiredPaywallModal, true)
    }
}

private fun handleSeriesCardClick(
    hasActiveAccessNow: () -> Boolean,
    selectedSeriesForDetails: MutableState<SeriesItem?>,
    currentTabState: MutableState<AppNavTab>,
    blockedCardTitleState: MutableState<String>,
    pendingSeriesAfterPayment: MutableState<SeriesItem?>,
    pendingMovieAfterPayment: MutableState<MovieItem?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    series: SeriesItem
) {
    // Same access rule as movie cards.
    if (hasActiveAccessNow()) {
        setSelectedSeries(selectedSeriesForDetails, series)
        // Opening a series also switches to the SERIES tab; movie clicks leave the tab unchanged.
        setCurrentTab(currentTabState, AppNavTab.SERIES)
    } else {
        setBlockedCardTitle(blockedCardTitleState, series.name)
        setPendingSeries(pendingSeriesAfterPayment, series)
        // Clears the pending movie so that only this series stays pending.
        setPendingMovie(pendingMovieAfterPayment, null)
        setExpiredPaywallShown(showExpiredPaywallModal, true)
    }
}
