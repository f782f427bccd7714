/*
 * A stateless span callback for a lazy grid; each call hands its span scope straight to
 * movieItemSpan.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

public class MovieItemSpanAction : (LazyGridItemSpanScope) -> Any? {
    public override fun invoke(scope: LazyGridItemSpanScope): Any? = movieItemSpan(scope)

}
