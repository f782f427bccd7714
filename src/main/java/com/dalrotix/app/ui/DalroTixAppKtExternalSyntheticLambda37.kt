/*
 * Packages a no-argument action that calls focusRestoreAction with seventeen values held from
 * construction: four Boolean flags, the view model, a coroutine scope, seven mutable states, a
 * focus registry, two focus requesters and a map of requesters. The flags are copied when the
 * object is built. The states, registry, requesters and map are held as references, so
 * focusRestoreAction sees their contents as they are when the action runs.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.CoroutineScope

class DalroTixAppKtExternalSyntheticLambda37(
    @JvmField val firstFlag: Boolean,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val secondFlag: Boolean,
    @JvmField val scope: CoroutineScope,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>,
    @JvmField val thirdFlag: Boolean,
    @JvmField val focusRegistry: TvContentFocusRegistry,
    @JvmField val firstRequester: FocusRequester,
    @JvmField val fourthFlag: Boolean,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val requesters: Map<*, *>,
    @JvmField val sixthState: MutableState<*>,
    @JvmField val seventhState: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Arguments are passed in field declaration order, which must match focusRestoreAction's
        // parameter list. Many fields share a type (Boolean, MutableState, FocusRequester), so a
        // swap would still compile but pass the wrong value.
        return focusRestoreAction(firstFlag, viewModel, secondFlag, scope, firstState, secondState, thirdState, fourthState, fifthState, thirdFlag, focusRegistry, firstRequester, fourthFlag, secondRequester, requesters, sixthState, seventhState)
    }
}
