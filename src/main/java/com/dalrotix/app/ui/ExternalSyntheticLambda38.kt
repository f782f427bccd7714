/*
 * Wraps a captured function and Compose state so that each SeriesItem passed to invoke goes to
 * onSeriesSelected along with both.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.SeriesItem

internal class ExternalSyntheticLambda38(  private val function: Function1<*, *>,  private val state: MutableState<*>) : Function1<SeriesItem, Any> {  public override fun invoke(series: SeriesItem): Any {    return onSeriesSelected(function, state, series)  }}
