/*
 * Bundles three callbacks, three MutableState values, the sources list and a Context, then
 * forwards them with the chosen StreamSource to contentSourcePickerOnSourceSelected on each
 * selection.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StreamSource

/** Source selection lambda of the content source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda17(
    @JvmField val sixArgCallback: Function6<*, *, *, *, *, *>,
    @JvmField val callback: Function1<*, *>,
    @JvmField val fourArgCallback: Function4<*, *, *, *>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val sources: List<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val thirdState: MutableState<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // Field order must match the target's parameter order. The selected StreamSource always
        // comes last, and an argument of any other type throws ClassCastException.
        return contentSourcePickerOnSourceSelected(sixArgCallback, callback, fourArgCallback, firstState, sources, secondState, context, thirdState,
                o as StreamSource)
    }
}
