/*
 * Forwards an integer id and a name, after the view model, to selectCategory and returns its
 * result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class ExternalSyntheticLambda46(  private val model: DalroTixViewModel) : Function2<Int, String, Any> {  public override fun invoke(id: Int, name: String): Any {    return selectCategory(model, id, name)  }}
