/*
 * Holds two FocusRequester values. When called with a FocusProperties, it hands all three to a
 * static method on PlayerScreen28And10 and returns that method's result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

public class PlayerScreen28And10ExternalSyntheticLambda18(@JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_A3ZWWj4rpY8oN4qQgMdP4wyjbpI(focusRequester, focusRequester2, obj as FocusProperties)
    }
}
