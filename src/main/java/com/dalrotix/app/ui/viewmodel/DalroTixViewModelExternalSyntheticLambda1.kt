/*
 * Wraps DalroTixViewModel.syntheticLambda1 as a function; a non-Boolean argument fails the cast.
 */
package com.dalrotix.app.ui.viewmodel

class DalroTixViewModelExternalSyntheticLambda1 : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return DalroTixViewModel.syntheticLambda1(p0 as Boolean)
    }
}
