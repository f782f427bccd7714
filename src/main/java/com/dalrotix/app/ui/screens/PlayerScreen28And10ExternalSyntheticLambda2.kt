/*
 * Packs three FocusRequester values and a Boolean flag into a one-argument function. Each call
 * passes them in constructor order, followed by the FocusProperties argument, to
 * PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda2(@JvmField val focusRequester: FocusRequester, @JvmField val flag: Boolean, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_uZcK4D8O_i8xzswAB9a7TR_aVhs(focusRequester, flag, focusRequester2, focusRequester3, obj as FocusProperties)
    }
}
