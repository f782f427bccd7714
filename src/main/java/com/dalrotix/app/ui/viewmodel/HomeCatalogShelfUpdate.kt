/*
 * Records one shelf result for a key in the view model's home catalog maps, reading the result
 * from a shared Ref holder that must be filled before the call.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult
import kotlin.jvm.internal.Ref

class HomeCatalogShelfUpdate(
    private val viewModel: DalroTixViewModel,
    private val key: String,
    private val res: Ref.ObjectRef<CatalogShelfResult?>
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // The key counts as attempted whether or not a result arrived.
        viewModel.homeCatalogAttemptedKeys[key] = true
        val result = res.element
        if (result != null) {
            viewModel.homeCatalogShelves[key] = result.carousel
            viewModel.homeCatalogExhaustedKeys[key] = false
            viewModel.homeCatalogHasMoreKeys[key] = result.entry.supportsSkip && result.rawCount >= 15
        } else {
            // A null result marks the key exhausted and leaves any shelf stored earlier for it in
            // place.
            viewModel.homeCatalogExhaustedKeys[key] = true
        }
    }
}
