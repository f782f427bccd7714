/*
 * Holds the view model and hands each SeriesItem it is invoked with to playSeries, returning that
 * result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class ExternalSyntheticLambda47(  private val model: DalroTixViewModel) : Function1<SeriesItem, Any> {  public override fun invoke(series: SeriesItem): Any {    return playSeries(model, series)  }}
