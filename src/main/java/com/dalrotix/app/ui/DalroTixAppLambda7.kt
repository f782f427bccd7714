/*
 * Callback for a SeriesItem that forwards the captured one-argument action and the item to
 * DalroTixAppLambdas.lambda7.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem

class DalroTixAppLambda7(
    val action: Function1<*, Unit>
) : Function1<SeriesItem?, Unit> {
    override fun invoke(p1: SeriesItem?) = DalroTixAppLambdas.lambda7(action, p1)
}
