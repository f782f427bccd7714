/*
 * Holds a ContentType and four FocusRequester values. Calling it with a FocusProperties forwards
 * the ContentType first, then the requesters and the argument, to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType

public class PlayerScreen28And10ExternalSyntheticLambda34(@JvmField val contentType: ContentType, @JvmField val focusRequester: FocusRequester, @JvmField val focusRequester2: FocusRequester, @JvmField val focusRequester3: FocusRequester, @JvmField val focusRequester4: FocusRequester) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // A null or non-FocusProperties argument fails at the cast, so the forwarded method never
        // runs.
        return PlayerScreen28And10.r8Lambda_QnAWqFpKRkdSZGfr9Rwt4CI1iEc(contentType, focusRequester, focusRequester2, focusRequester3, focusRequester4, obj as FocusProperties)
    }
}
