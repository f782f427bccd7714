/*
 * Captures a list with its expanded and enabled flags, a three-argument content function,
 * selection and dismiss callbacks, a FocusRequester and two Ints. It lays these out through
 * focusableList when invoked with a Composer.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda113(
    @JvmField val items: List<*>,
    @JvmField val expanded: Boolean,
    @JvmField val content: Function3<*, *, *, *>,
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val onDismiss: Function1<*, *>,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val enabled: Boolean,
    @JvmField val eventTime: Int,
    @JvmField val label: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        return focusableList(items, expanded, content, onSelect, onDismiss, focusRequester, enabled, eventTime, label, composer, changed)
    }
}
