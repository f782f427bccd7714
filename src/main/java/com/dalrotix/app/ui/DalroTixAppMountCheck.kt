package com.dalrotix.app.ui

// Marks the mobile home screen as mounted once it is first shown outside TV D-pad mode.
internal fun dalroTixAppMountCheck(
    isTvDpadMode: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    currentTab: androidx.compose.runtime.MutableState<AppNavTab>,
    hasMountedMobileHome: androidx.compose.runtime.MutableState<kotlin.Boolean>
) {
    // In TV D-pad mode, or on any tab other than HOME, the flag is left as it is.
    val notTvMode = !isTvDpadMode.value
    if (notTvMode) {
        val onHomeTab = currentTab.value == AppNavTab.HOME
        if (onHomeTab) {
            val notYetMounted = !hasMountedMobileHome.value
            if (notYetMounted) {
                // This only sets the flag and never clears it, so it stays true.
                hasMountedMobileHome.value = true
            }
        }
    }
}
