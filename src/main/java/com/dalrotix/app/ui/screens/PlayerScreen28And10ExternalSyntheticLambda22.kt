/*
 * Bundles a ContentType, five FocusRequester values and a flag into a one-argument function used
 * with FocusProperties. Calling it forwards everything to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType

public class PlayerScreen28And10ExternalSyntheticLambda22(@JvmField val contentType: ContentType, @JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester, @JvmField val flag: Boolean, @JvmField val focusRequester3: FocusRequester, @JvmField val focusRequester4: FocusRequester, @JvmField val focusRequester5: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // The arguments keep constructor order, with the flag between the second and third
        // requesters. A null or non-FocusProperties argument throws at the cast.
        return PlayerScreen28And10.r8Lambda_qgFw5MhOVBpsgzB28XHzFq_B5Ho(contentType, focusRequester, focusRequester2, flag, focusRequester3, focusRequester4, focusRequester5, obj as FocusProperties)
    }
}
