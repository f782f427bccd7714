/*
 * Clears the home platform loading flag, either always or only while the given generation is still
 * current.
 */
package com.dalrotix.app.ui.viewmodel

internal fun DalroTixViewModel.clearHomePlatformLoading() {
    isLoadingHomePlatform = false
}

suspend fun DalroTixViewModel.clearHomePlatformLoading(myGen: Long) {
    if (myGen == selectPlatformGeneration) {
        isLoadingHomePlatform = false
    }
}
