/*
 * Adapts a callback taking only a SeriesItem: each series it receives goes to onSeriesSelected
 * along with the captured view model.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda20(
    private val model: DalroTixViewModel,
) : Function1<SeriesItem, Unit> {

    override fun invoke(series: SeriesItem) {
        return onSeriesSelected(model, series)
    }
}
