/*
 * Prefetches the next channel through the API service, moving the call to the IO dispatcher so the
 * caller's thread is not blocked.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun prefetchNextChannel(nextCh: LiveChannel) = withContext(Dispatchers.IO) {
                            ReiDosCanaisApiService.prefetchChannel(nextCh)
                        }
