package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor

/**
 * Estado incremental da busca de streams, com o progresso por provider.
 *
 * [activeProviders] já lista todos os providers que participam desta busca
 * logo no primeiro snapshot, emitido antes de esperar qualquer provider terminar.
 */
data class StreamAggregationSnapshot(
    val streams: List<MediaStreamItem>,
    val activeProviders: List<StreamProviderDescriptor>,
    val completedProviderCount: Int,
    val totalProviderCount: Int,
    val isLoading: Boolean
)
