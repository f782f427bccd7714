/*
 * Span callback that casts its argument to LazyGridItemSpanScope and returns itemSpan3's result
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

 class BrandCatalogDetailScreenGridLambda4 : (Any) -> Any? {
 override fun invoke(obj: Any): Any? = itemSpan3(obj as LazyGridItemSpanScope)
}
