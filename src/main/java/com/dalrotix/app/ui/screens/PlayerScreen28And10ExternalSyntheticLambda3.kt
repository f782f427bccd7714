/*
 * Keeps two FocusRequester values and forwards them, followed by the FocusProperties argument, to
 * PlayerScreen28And10 whenever the function is invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda3(@JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_n4pAmPkNpVmQ49aaTH_dtLgIqxc(focusRequester, focusRequester2, obj as FocusProperties)
    }
}
