/*
 * Stores two FocusRequester values. A call with a FocusProperties passes the pair and the argument
 * on to PlayerScreen28And10 and returns the result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda25(@JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_fQ4ruG1rgelSI7i6T6XTt2l_I_4(focusRequester, focusRequester2, obj as FocusProperties)
    }
}
