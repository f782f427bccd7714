/*
 * Span callback that casts its argument to LazyGridItemSpanScope and returns itemSpan1's result
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

 class BrandCatalogDetailScreenGridLambda2 : (Any) -> Any? {
 override fun invoke(obj: Any): Any? = itemSpan1(obj as LazyGridItemSpanScope)
}
