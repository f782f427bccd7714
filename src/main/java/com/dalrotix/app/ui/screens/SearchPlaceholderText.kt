/*
 * Chooses the search hint by what the catalog can do: searching inside the addon when the catalog
 * supports search, otherwise filtering titles already loaded. The addon name is kept to one line
 * and ends with an ellipsis if it is too long.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

@Composable private fun SearchPlaceholderText(catalogSupportsSearch: Boolean, bundle: UserAddonCatalogBundle) { Text(if (catalogSupportsSearch) "Buscar dentro de ${bundle.addonName}..." else "Filtrar títulos carregados em ${bundle.addonName}...", color = Color(0xFF838C9E), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
