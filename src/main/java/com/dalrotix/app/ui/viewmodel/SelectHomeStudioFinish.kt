package com.dalrotix.app.ui.viewmodel

/**
 * myGen is the generation captured when this studio load began.
 */
internal class SelectHomeStudioFinish(private val myGen: Long, private val model: DalroTixViewModel) {
    internal fun run() {
        // Only the latest selection clears the loading flag
        if (myGen == model.selectStudioGeneration) {
            model.isLoadingHomeStudio = false
        }
    }
}
