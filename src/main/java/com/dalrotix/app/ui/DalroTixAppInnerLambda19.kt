/*
 * Wraps a captured one-argument function, and each SeriesItem received goes with it to
 * onSeriesClick.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem

public class DalroTixAppInnerLambda19(
    private val function: Function1<*, *>,
) : Function1<SeriesItem, Unit> {

    override fun invoke(series: SeriesItem) {
        return onSeriesClick(function, series)
    }
}
