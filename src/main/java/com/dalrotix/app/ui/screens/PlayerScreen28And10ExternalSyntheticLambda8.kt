/*
 * Stores three FocusRequester values. Invoking it with a FocusProperties passes the requesters in
 * order, then the argument, to PlayerScreen28And10 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda8(@JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_B8Ia0fse5_SWgYpJQw3SrT_rbPk(focusRequester, focusRequester2, focusRequester3, obj as FocusProperties)
    }
}
