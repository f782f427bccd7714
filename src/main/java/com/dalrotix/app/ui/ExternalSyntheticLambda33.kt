/*
 * Passes each SeriesItem, together with the captured function, to forwardSeriesPlay and returns
 * its result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem

internal class ExternalSyntheticLambda33(  private val function: Function1<*, *>) : Function1<SeriesItem, Any> {  public override fun invoke(series: SeriesItem): Any {    return forwardSeriesPlay(function, series)  }}
