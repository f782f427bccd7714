/*
 * Span callback that casts its argument to LazyGridItemSpanScope and returns itemSpan's result
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

 class BrandCatalogDetailScreenGridLambda1 : (Any) -> Any? {
 override fun invoke(obj: Any): Any? = itemSpan(obj as LazyGridItemSpanScope)
}
