/*
 * Holds the view model and hands each LiveChannel it is invoked with to playChannel, returning
 * that result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class ExternalSyntheticLambda32(  private val model: DalroTixViewModel) : Function1<LiveChannel, Any> {  public override fun invoke(channel: LiveChannel): Any {    return playChannel(model, channel)  }}
