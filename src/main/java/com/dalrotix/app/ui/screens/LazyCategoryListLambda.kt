/*
 * Captures two lists, a map and three states. When invoked on a LazyListScope, it forwards all of
 * them plus the scope to buildList and returns the result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Every type here is star-projected, so this class places no constraint on element, key or state
 * types.
 */
class LazyCategoryListLambda(
            private val primaryList: List<*>,
            private val secondaryList: List<*>,
            private val map: Map<*, *>,
            private val primaryState: MutableState<*>,
            private val secondaryState: MutableState<*>,
            private val tertiaryState: MutableState<*>,
        ) :
    kotlin.jvm.functions.Function1<LazyListScope, kotlin.Any?> {
    override fun invoke(scope: LazyListScope): kotlin.Any? =
        buildList(primaryList, secondaryList, map, primaryState, secondaryState, tertiaryState, scope)
}
