/*
 * Builds the live TV channel list for the current category and search query on the Default
 * dispatcher. It starts from all channels or from the selected category's list, merges in API
 * search results by id, and then keeps only channels that the API returned or that match a query
 * token locally.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.util.SearchUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun liveTvResultSearch(
    channelsByCategoryMap: Map<String, List<LiveChannel>>,
    debouncedSearchQueryState: MutableState<String>,
    selectedCategoryState: MutableState<String>,
    apiSearchChannelsState: MutableState<List<LiveChannel>?>,
    allChannelsState: MutableState<List<LiveChannel>>
) = withContext(Dispatchers.Default) {
            val tokens = SearchUtils.extractTokens(debouncedSearchQueryState.value)
            val isGlobal = selectedCategoryState.value == "Todos os canais" || selectedCategoryState.value == "Todos"
            
            // 1. No tokens and no API results: return the plain category list
            if (tokens.isEmpty() && (apiSearchChannelsState.value.isNullOrEmpty())) {
                // Category keys are looked up trimmed and lowercased, so an unknown category
                // yields an empty list.
                return@withContext if (isGlobal) allChannelsState.value else channelsByCategoryMap[selectedCategoryState.value.trim().lowercase()] ?: emptyList()
            }
            
            // 2. If API results are ready, merge them with the local list
            val baseFiltered = if (isGlobal) allChannelsState.value else channelsByCategoryMap[selectedCategoryState.value.trim().lowercase()] ?: emptyList()
            val finalFiltered = if (debouncedSearchQueryState.value.isBlank() || apiSearchChannelsState.value.isNullOrEmpty()) {
                baseFiltered // Return immediately without new sorting or entry iteration logic!
            } else {
                // API results go in first, keyed by id, so they win over local channels with the
                // same id. Blank ids are dropped, and outside the global view so are other
                // categories.
                val dynamicList = apiSearchChannelsState.value!!
                        .filter { it.id.isNotBlank() && (isGlobal || it.category.trim().equals(selectedCategoryState.value, ignoreCase = true)) }
                        .associateBy { it.id }
                        .toMutableMap()
                for (ch in baseFiltered) {
                    if (ch.id.isNotBlank() && !dynamicList.containsKey(ch.id)) {
                        dynamicList[ch.id] = ch
                    }
                }
                // The map keeps insertion order, so API results come first, then the local
                // channels the API did not return.
                dynamicList.values.toList()
            }

            // 3. Perform client-side token filtering ONLY IF there are tokens to search for
            if (tokens.isEmpty()) {
                finalFiltered
            } else {
                val apiIds = apiSearchChannelsState.value?.map { it.id }?.toSet() ?: emptySet()
                finalFiltered.filter { ch ->
                    val richMeta = ReiDosCanaisApiService.getRichMeta(ch.id)
                    val epg = richMeta?.currentEpg?.title ?: ""
                    // API hits pass even without a local match. Other channels need a token in
                    // their name, category or current EPG title, which is empty when there is no
                    // rich metadata.
                    ch.id in apiIds || SearchUtils.matchesAnyField(tokens, ch.name, ch.category, epg)
                }
            }
        }
