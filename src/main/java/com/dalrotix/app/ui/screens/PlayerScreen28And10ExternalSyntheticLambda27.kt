/*
 * Holds three FocusRequester values. Each call casts its argument to FocusProperties and forwards
 * the requesters and that argument, in order, to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda27(@JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_1eGvqezDCpNKIWOghzOaD7YFc8I(focusRequester, focusRequester2, focusRequester3, obj as FocusProperties)
    }
}
