/*
 * Adapts a seven-argument callback to the top-level playSeriesEpisode function by holding nine
 * values fixed at construction and passing them ahead of the call's own arguments. The nine values
 * are a callback, two snapshot lists, the view model, four mutable states and a Context. The lists
 * and states are held as references, so playSeriesEpisode sees their contents as they are when
 * invoke runs, not when this object was built.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppKtExternalSyntheticLambda31(
    @JvmField val callback: Function0<*>,
    @JvmField val firstList: SnapshotStateList<*>,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val secondList: SnapshotStateList<*>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val fourthState: MutableState<*>
) : Function7<String, String, ContentType, SeriesItem, EpisodeItem, List<*>, List<*>, Any?> {

    override fun invoke(
        first: String,
        second: String,
        contentType: ContentType,
        series: SeriesItem,
        episode: EpisodeItem,
        firstItems: List<*>,
        secondItems: List<*>
    ): Any? {
        // The captured fields go first, in declaration order, followed by the seven call
        // arguments; reordering either group would hand values to the wrong parameters of
        // playSeriesEpisode.
        return playSeriesEpisode(callback, firstList, viewModel, secondList, firstState, secondState, thirdState, context, fourthState, first, second, contentType, series, episode, firstItems, secondItems)
    }
}
