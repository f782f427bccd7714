/*
 * Wraps MediaStreamItemCardContent.applyFocusProperties as a function object over FocusProperties,
 * returning that call's result.
 */
package com.dalrotix.app.ui.components

import androidx.compose.ui.focus.FocusProperties

class MediaStreamItemCardFocusLambda : (FocusProperties) -> Any? {

    override fun invoke(focusProperties: FocusProperties): Any? {
        return MediaStreamItemCardContent.applyFocusProperties(focusProperties)
    }
}
