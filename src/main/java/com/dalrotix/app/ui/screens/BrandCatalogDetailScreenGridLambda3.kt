/*
 * Span callback that casts its argument to LazyGridItemSpanScope and returns itemSpan2's result
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

 class BrandCatalogDetailScreenGridLambda3 : (Any) -> Any? {
 override fun invoke(obj: Any): Any? = itemSpan2(obj as LazyGridItemSpanScope)
}
