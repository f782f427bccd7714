/*
 * Adapts a channel callback: invoking it with a LiveChannel passes the captured action, the
 * captured state and that channel to DalroTixAppLambdas.lambda50.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

class DalroTixAppLambda50(
    val action: Function3<LiveChannel?, MutableState<Boolean?>?, Boolean?, Unit>,
    val state: MutableState<Boolean?>
) : Function1<LiveChannel?, Unit> {
    override fun invoke(p1: LiveChannel?) = DalroTixAppLambdas.lambda50(action, state, p1)
}
