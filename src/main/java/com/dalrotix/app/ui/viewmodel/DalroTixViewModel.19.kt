package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.app.data.model.DynamicFeaturedSourceType

/**
 * AndroidViewModel supplies the application context, which outlives any single activity.
 */
class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The spec type is private, so only this view model can create or read it.
     */
    companion object {
        // Specification of a dynamic featured category: an identifier, a title, a
        // source type and an optional catalog key.
        private data class DynamicCategorySpec(
            val id: String,
            val title: String,
            val sourceType: DynamicFeaturedSourceType,
            val catalogKey: String? = null
        )

    }

}
