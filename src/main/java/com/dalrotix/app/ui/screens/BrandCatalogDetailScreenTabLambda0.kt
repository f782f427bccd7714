package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

 class BrandCatalogDetailScreenTabLambda0(val filter: String, val selectedFilterState: MutableState<String>) : () -> Unit {
 /**
  * Click handler of one filter chip: selects its filter in the shared state.
  */
 override fun invoke() {
  selectedFilterState.value = filter
 }
}
