/*
 * Function object that casts its argument to a Coil image-error state and passes it, with the
 * captured boolean state, to onImageErrorState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

 class BrandCatalogDetailScreenGridItemLambda1(val errorState: MutableState<Boolean>) : (Any) -> Any {
 override fun invoke(it: Any): Any = onImageErrorState(errorState, it as AsyncImagePainter.State.Error)
}
