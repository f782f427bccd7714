/*
 * Captures the full argument set for buildScreen159 and forwards it, together with the caller's
 * Composer and Int, on each invocation. No property is reassigned after construction, because
 * every one is a val, so repeated calls pass identical references. Because the class implements
 * Function2<Composer, Int, Unit>, an instance fits anywhere a composable block of that shape is
 * accepted.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * Nullable callbacks and content blocks reach buildScreen159 exactly as given, with no null check
 * here. The stored changed and changedDefault Ints differ from the p2 that arrives with each call.
 */
class ScreensLambda159(val items: List<*>, val title: String, val cards: List<*>, val rows: List<*>, val sections: List<*>, val genres: List<*>, val favorites: List<*>, val history: List<*>, val recent: List<*>, val featured: List<*>, val trending: List<*>, val watchlist: List<*>, val continueWatching: List<*>, val suggestions: List<*>, val banners: List<*>, val selectedIds: Set<*>, val showHeader: Boolean, val headerContent: Function3<*, *, *, *>?, val onItemClick: Function1<*, *>?, val onRetry: Function0<*>?, val onSearch: Function1<*, *>?, val onFilterChange: Function1<*, *>?, val onSortChange: Function1<*, *>?, val onPlay: Function1<*, *>?, val onFavorite: Function1<*, *>?, val onRemove: Function1<*, *>?, val onBack: Function0<*>?, val menuItems: List<*>, val labels: Map<*, *>, val counts: Map<*, *>, val extras: Map<*, *>, val subtitle: String, val isLoading: Boolean, val onSelect: Function1<*, *>?, val footer: String, val isEnabled: Boolean, val onDismiss: Function1<*, *>?, val onConfirm: Function1<*, *>?, val onUpdate: Function1<*, *>?, val itemContent: Function2<*, *, *>?, val sectionContent: Function3<*, *, *, *>?, val extraItems: List<*>, val onExtra: Function1<*, *>?, val otherItems: List<*>, val onOther: Function1<*, *>?, val isVisible: Boolean, val listState: LazyListState, val columns: Int, val spacing: Int, val rowIndex: Int, val selectedIndex: Int, val focusIndex: Int, val changed: Int, val changedDefault: Int) : Function2<Composer, Int, Unit> {
    /**
     * The order is significant: the fields go in constructor order, and the Composer and Int
     * supplied by the caller go last, matching buildScreen159's parameter list.
     */
    override operator fun invoke(p1: Composer, p2: Int): Unit = buildScreen159(items, title, cards, rows, sections, genres, favorites, history, recent, featured, trending, watchlist, continueWatching, suggestions, banners, selectedIds, showHeader, headerContent, onItemClick, onRetry, onSearch, onFilterChange, onSortChange, onPlay, onFavorite, onRemove, onBack, menuItems, labels, counts, extras, subtitle, isLoading, onSelect, footer, isEnabled, onDismiss, onConfirm, onUpdate, itemContent, sectionContent, extraItems, onExtra, otherItems, onOther, isVisible, listState, columns, spacing, rowIndex, selectedIndex, focusIndex, changed, changedDefault, p1, p2)
}
