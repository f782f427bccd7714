/*
 * No-argument action that calls lazyGridStateAction with the captured LazyGridState and returns
 * its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

 class BrandCatalogDetailScreenLambda0(val state: LazyGridState) : () -> Any {
 override fun invoke(): Any = lazyGridStateAction(state)
}
