/*
 * Turns repository flows into one UI state stream for a catalog browsing screen. Each load path
 * (addon manifest, catalog selection, custom JSON feed) cancels the previous loadJob and launches
 * a new collector on the IO dispatcher, so after cancellation only the newest request writes the
 * state. An addon load fetches the manifest, picks its first catalog and then fetches that
 * catalog's items in the same coroutine. A JSON feed is mapped into meta items and kept alongside
 * its full stream sources. The active addon URL is state shared by refresh and fetchCatalogItems;
 * the search query is stored but no method here applies it.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.Resource
import com.dalrotix.app.data.repository.StremioCatalogRepository
import com.dalrotix.app.util.StreamSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CatalogViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = StremioCatalogRepository(application.applicationContext)

    // Estados da Interface
    private val _uiState = MutableStateFlow<CatalogUiState>(CatalogUiState.Loading)
    val uiState: StateFlow<CatalogUiState> = _uiState.asStateFlow()

    /**
     * Read once from the repository at construction; after that, only setAddonUrl changes it.
     */
    private val _activeAddonUrl = MutableStateFlow(repository.getActiveAddonUrl())
    val activeAddonUrl: StateFlow<String> = _activeAddonUrl.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Holds the single in-flight load; every loader cancels it before launching a replacement.
     */
    private var loadJob: Job? = null

    /**
     * Runs after the property initializers above, so the flows already exist when this first load
     * writes to them. No URL is passed, so the repository decides which addon to load.
     */
    init {
        // Inicializar carregando o addon padrão
        loadCatalogFromAddon()
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setAddonUrl(newUrl: String) {
        val sanitized = newUrl.trim()
        if (sanitized.isBlank()) return

        repository.setActiveAddonUrl(sanitized)
        _activeAddonUrl.value = sanitized
        
        // Verifica se é um JSON de feed customizado ou um Addon Stremio padrão
        if (sanitized.endsWith(".json") && !sanitized.contains("manifest.json")) {
            loadCustomJsonFeed(sanitized)
        } else {
            loadCatalogFromAddon(sanitized, forceRefresh = true)
        }
    }

    /**
     * Only a Success state records which kind of source was loaded. From Loading or Error it
     * reloads through the addon path with no URL, forcing a refresh.
     */
    fun refresh() {
        val currentState = _uiState.value
        if (currentState is CatalogUiState.Success) {
            // The flag is cleared when the next Success is built; both reload paths first replace
            // the state with Loading anyway.
            _uiState.update { currentState.copy(isRefreshing = true) }
            // Reexecuta o fetch para atualizar os itens da lista atual ou o manifest
            if (currentState.isCustomJsonFeed) {
                loadCustomJsonFeed(_activeAddonUrl.value)
            } else {
                loadCatalogFromAddon(_activeAddonUrl.value, forceRefresh = true)
            }
        } else {
            loadCatalogFromAddon(forceRefresh = true)
        }
    }

    /**
     * Both stages run inside one coroutine, so cancelling loadJob stops the manifest collection
     * and the nested catalog fetch together. A null addonUrl is passed straight to the repository.
     */
    fun loadCatalogFromAddon(addonUrl: String? = null, forceRefresh: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.value = CatalogUiState.Loading
            
            repository.loadManifest(addonUrl, forceRefresh).collect { result ->
                when (result) {
                    is Resource.Loading -> _uiState.value = CatalogUiState.Loading
                    is Resource.Error -> _uiState.value = CatalogUiState.Error(result.message)
                    is Resource.Success -> {
                        val manifest = result.data
                        // Se o manifest não tem catálogos, criamos padrões
                        val definedCatalogs = manifest.catalogs.ifEmpty {
                            listOf(
                                StremioCatalogDefinition(type = "movie", id = "top", name = "Filmes"),
                                StremioCatalogDefinition(type = "series", id = "top", name = "Séries")
                            )
                        }
                        
                        // Seleciona o primeiro catálogo por padrão
                        val defaultCatalog = definedCatalogs.firstOrNull()
                        if (defaultCatalog != null) {
                            fetchCatalogItems(
                                manifest = manifest,
                                catalogs = definedCatalogs,
                                catalog = defaultCatalog,
                                forceRefresh = forceRefresh
                            )
                        } else {
                            _uiState.value = CatalogUiState.Success(
                                manifest = manifest,
                                availableCatalogs = emptyList(),
                                activeCatalog = null,
                                items = emptyList()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only from a Success state; selecting the catalog that is already active (by equality)
     * does nothing. The manifest and catalog list come from the snapshot taken here, and the fetch
     * may use the repository cache because forceRefresh is false.
     */
    fun selectCatalog(catalog: StremioCatalogDefinition) {
        val currentState = _uiState.value as? CatalogUiState.Success ?: return
        if (currentState.activeCatalog == catalog) return
        
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            // The new catalog is marked active while the previous items stay visible until its
            // results arrive.
            _uiState.update { currentState.copy(activeCatalog = catalog, isRefreshing = true) }
            fetchCatalogItems(
                manifest = currentState.manifest,
                catalogs = currentState.availableCatalogs,
                catalog = catalog,
                forceRefresh = false
            )
        }
    }

    /**
     * The base URL is read from _activeAddonUrl when the fetch starts, not taken from the
     * manifest. Loading emissions leave the state untouched, so a refreshing Success stays on
     * screen. An Error replaces the whole state and drops the catalog list.
     */
    private suspend fun fetchCatalogItems(
        manifest: StremioManifest,
        catalogs: List<StremioCatalogDefinition>,
        catalog: StremioCatalogDefinition,
        forceRefresh: Boolean
    ) {
        repository.loadCatalog(
            type = catalog.type,
            catalogId = catalog.id,
            addonBaseUrl = _activeAddonUrl.value,
            forceRefresh = forceRefresh
        ).collect { result ->
            when (result) {
                is Resource.Loading -> {
                    // Mantém o estado atual durante o carregamento
                }
                is Resource.Error -> _uiState.value = CatalogUiState.Error(result.message)
                is Resource.Success -> {
                    // Clears the isRefreshing flag set by refresh or selectCatalog and marks the
                    // state as an addon catalog.
                    _uiState.value = CatalogUiState.Success(
                        manifest = manifest,
                        availableCatalogs = catalogs,
                        activeCatalog = catalog,
                        items = result.data,
                        isCustomJsonFeed = false,
                        isRefreshing = false
                    )
                }
            }
        }
    }

    /**
     * Does not persist feedUrl; setAddonUrl persists it before calling here, and refresh reuses
     * the stored URL.
     */
    fun loadCustomJsonFeed(feedUrl: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.value = CatalogUiState.Loading
            repository.loadDynamicJsonFeed(feedUrl).collect { result ->
                when (result) {
                    is Resource.Loading -> _uiState.value = CatalogUiState.Loading
                    is Resource.Error -> _uiState.value = CatalogUiState.Error(result.message)
                    is Resource.Success -> {
                        val streamSources = result.data
                        
                        // Mapeia os StreamSources como MetaItems compactos para a grade
                        val metaItems = streamSources.map { stream ->
                            StremioMetaItem(
                                id = stream.id,
                                type = stream.type,
                                name = stream.title,
                                releaseInfo = stream.year?.toString(),
                                genres = listOfNotNull(stream.quality, stream.format)
                            )
                        }
                        
                        // The manifest is synthetic, and its description counts the sources; for
                        // example, 12 sources gives "12 mídias carregadas". The isCustomJsonFeed
                        // flag is what makes refresh route back to this method instead of the
                        // addon path.
                        _uiState.value = CatalogUiState.Success(
                            manifest = StremioManifest(
                                id = "custom_json_feed",
                                name = "JSON Custom Feed",
                                description = "${streamSources.size} mídias carregadas"
                            ),
                            availableCatalogs = emptyList(),
                            activeCatalog = null,
                            items = metaItems,
                            customStreams = streamSources, // Guarda as fontes completas
                            isCustomJsonFeed = true,
                            isRefreshing = false
                        )
                    }
                }
            }
        }
    }
}
