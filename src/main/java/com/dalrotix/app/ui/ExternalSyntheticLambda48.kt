/*
 * Takes a SeriesItem and an EpisodeItem and passes both, after the captured five-parameter
 * function, to forwardEpisodePlay, returning its result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

internal class ExternalSyntheticLambda48(  private val function: Function5<*, *, *, *, *, *>) : Function2<SeriesItem, EpisodeItem, Any> {  public override fun invoke(series: SeriesItem, episode: EpisodeItem): Any {    return forwardEpisodePlay(function, series, episode)  }}
