/*
 * Supplies lazy-list content: the list calls it with its LazyListScope, and it hands that scope to
 * seriesScreenInner2 along with fifteen captured values. The plain maps, list and set are fixed
 * when the object is built, so new ratings, progress or rows need a new instance. The State and
 * MutableState holders are passed whole, so seriesScreenInner2 gets their current values when the
 * list runs this content.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.WatchProgress

internal class SeriesScreen18Lambda1(
    private val onSelect: (SeriesItem) -> Unit,
    private val focusRequester: FocusRequester,
    private val selectedItem: State<SeriesItem?>,
    private val isExpanded: MutableState<Boolean>,
    private val onBack: () -> Unit,
    private val selectedSeriesTitle: State<String>,
    private val ratingsById: Map<String, ContentRatingInfo>,
    private val watchProgressEntries: Map<String, WatchProgress>,
    private val rows: List<CategoryRow>,
    private val selectedSeriesIds: Set<Int>,
    private val onItemFocus: (ContentType, String) -> Unit,
    private val onItemPlay: (String, ContentType) -> Unit,
    private val onGenreSelected: (SeriesItem) -> Unit,
    private val selectedGenreId: MutableState<Int?>,
    private val displayedItems: State<List<SeriesItem>>,
) : Function1<LazyListScope, Unit> {
    /**
     * Arguments are positional and several share a type, such as onSelect and onGenreSelected. A
     * swapped order still compiles but wires the wrong callback, so keep this order matching
     * seriesScreenInner2's parameters, with the scope last.
     */
    override fun invoke(p1: LazyListScope) = seriesScreenInner2(onSelect, focusRequester, selectedItem, isExpanded, onBack, selectedSeriesTitle, ratingsById, watchProgressEntries, rows, selectedSeriesIds, onItemFocus, onItemPlay, onGenreSelected, selectedGenreId, displayedItems, p1)
}
