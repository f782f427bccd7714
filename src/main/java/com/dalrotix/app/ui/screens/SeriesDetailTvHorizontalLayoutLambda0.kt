/*
 * Wraps onSeriesDetailSeasonSelected as a function object that forwards each Long id unchanged.
 */
package com.dalrotix.app.ui.screens

private class SeriesDetailTvHorizontalLayoutLambda0 : Function1<Long, Unit> {
    override operator fun invoke(id: Long) {
        onSeriesDetailSeasonSelected(id)
    }
}
