package com.dalrotix.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** يعيد تحميل ملف M3U العام عند كل قيمة تصل من Flow المزامنة. */
internal class GlobalAddonSyncCollector(
    private val viewModel: DalroTixViewModel,
) : FlowCollector<Long> {
    /**
     * The value is ignored, so every emission triggers a reload, including repeats.
     */
    override suspend fun emit(value: Long) {
        viewModel.onGlobalM3uUpdatedFromSync()
    }
}
