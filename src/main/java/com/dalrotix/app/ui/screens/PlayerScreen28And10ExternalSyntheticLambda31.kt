/*
 * Stores a FocusRequester, a ContentType, a flag and three more FocusRequester values. Invoking it
 * with a FocusProperties forwards all of them, plus the argument, to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType

public class PlayerScreen28And10ExternalSyntheticLambda31(@JvmField val focusRequester: FocusRequester, @JvmField val contentType: ContentType, @JvmField val flag: Boolean, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester, @JvmField val focusRequester4: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // The argument order follows the constructor, so the first requester comes before the
        // ContentType.
        return PlayerScreen28And10.r8Lambda_oCW5XOfCc5CbCTe_hKZ_4HDE4_A(focusRequester, contentType, flag, focusRequester2, focusRequester3, focusRequester4, obj as FocusProperties)
    }
}
