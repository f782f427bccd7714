/*
 * Holds a flag and three FocusRequester values. Invoking it with a FocusProperties forwards them,
 * flag first, together with that argument to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda23(@JvmField val flag: Boolean, @JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_uQToXLpUPno3PjKH4ppB0PLoSIM(flag, focusRequester, focusRequester2, focusRequester3, obj as FocusProperties)
    }
}
