package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

 class BrandCatalogDetailScreenTabLambda0(val label: String, val flagState: MutableState<Boolean>) : () -> Any {
 /**
  * Click handler bound to one label and passed the shared flagState.
  */
 override fun invoke(): Any = onLabelClick(label, flagState)
}
