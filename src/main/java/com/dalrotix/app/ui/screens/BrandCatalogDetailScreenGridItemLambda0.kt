/*
 * Function object that casts its argument to a Coil image-error state and passes it, with the
 * captured item list and index state, to onImageError.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import coil.compose.AsyncImagePainter
import com.dalrotix.app.data.model.CategoryCarouselItem

 class BrandCatalogDetailScreenGridItemLambda0(val items: List<CategoryCarouselItem>, val indexState: MutableIntState) : (Any) -> Any {
 override fun invoke(targetState: Any): Any = onImageError(items, indexState, targetState as AsyncImagePainter.State.Error)
}
