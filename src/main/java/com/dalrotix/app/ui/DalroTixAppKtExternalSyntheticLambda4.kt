/*
 * Handles a tapped HistoryItem by calling historyItemAction with fourteen held values ahead of the
 * item: a no-argument callback, two one-argument handlers, a five-argument episode callback, a
 * three-argument open callback and nine mutable states.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.HistoryItem

class DalroTixAppKtExternalSyntheticLambda4(
    @JvmField val callback: Function0<*>,
    @JvmField val firstHandler: Function1<*, *>,
    @JvmField val onEpisodeChosen: Function5<*, *, *, *, *, *>,
    @JvmField val secondHandler: Function1<*, *>,
    @JvmField val onContentOpen: Function3<*, *, *, *>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>,
    @JvmField val sixthState: MutableState<*>,
    @JvmField val seventhState: MutableState<*>,
    @JvmField val eighthState: MutableState<*>,
    @JvmField val ninthState: MutableState<*>
) : Function1<HistoryItem, Any?> {

    override fun invoke(item: HistoryItem): Any? {
        // The nine states share one type, so their order here is all that ties each one to its
        // parameter in historyItemAction; a swap compiles but sends the value to the wrong
        // parameter.
        return historyItemAction(callback, firstHandler, onEpisodeChosen, secondHandler, onContentOpen, firstState, secondState, thirdState, fourthState, fifthState, sixthState, seventhState, eighthState, ninthState, item)
    }
}
