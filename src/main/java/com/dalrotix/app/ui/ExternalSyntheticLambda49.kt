/*
 * Takes a SeriesItem and a callback function and passes both, after the captured view model, to
 * loadSeriesInfo, returning its result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class ExternalSyntheticLambda49(  private val model: DalroTixViewModel) : Function2<SeriesItem, Function1<*, *>, Any> {  public override fun invoke(series: SeriesItem, callback: Function1<*, *>): Any {    return loadSeriesInfo(model, series, callback)  }}
