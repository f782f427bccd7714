package com.dalrotix.app.ui.viewmodel

suspend fun DalroTixViewModel.clearHomePlatformLoading(myGen: Long) {
    // Only the latest platform selection may clear the flag; stale generations leave it set.
    if (myGen == selectPlatformGeneration) {
        isLoadingHomePlatform = false
    }
}
