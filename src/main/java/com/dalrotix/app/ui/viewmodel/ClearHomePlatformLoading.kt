package com.dalrotix.app.ui.viewmodel

@Suppress("unused")
private fun DalroTixViewModel.clearHomePlatformLoading() {
    // Clears only the flag; shelves and carousels stay as they are.
    loadingHomePlatform = false
}
