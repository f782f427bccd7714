/*
 * Span callback that casts its argument to LazyGridItemSpanScope and returns itemSpan4's result
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

 class BrandCatalogDetailScreenGridLambda6 : (Any) -> Any? {
 override fun invoke(obj: Any): Any? = itemSpan4(obj as LazyGridItemSpanScope)
}
