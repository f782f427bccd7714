/*
 * Draws the live TV screen header: a top row with an accent bar, a title and a channel-count badge
 * on the left and search and category buttons on the right, then a search bar that slides in below
 * it. Every piece of state lives in MutableState holders owned by the caller, so clicks here write
 * straight into that state and any reader of the same holders recomposes. The header only displays
 * the selected category and the filtered list. It flips the search flag and clears the query when
 * search closes. It sets the category sheet flag to true and never back to false. The expanded
 * search field gets the same query holder, so text typed there drives the search button's
 * highlight.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.theme.orangePrimary

/**
 * Takes holders rather than plain values because the click handlers below must write back to state
 * that the caller also reads.
 */
@Composable
internal fun LiveTvHeaderContent(
    selectedCategoryState: MutableState<String>,
    filteredState: MutableState<List<LiveChannel>>,
    isSearchExpandedState: MutableState<Boolean>,
    searchQueryState: MutableState<String>,
    isCategorySheetOpenState: MutableState<Boolean>
) {
    // The first two are read-only delegates because this header only shows them, while the search
    // flag and query use var because the handlers assign them.
    val selectedCategory by selectedCategoryState
    val filtered by filteredState
    var isSearchExpanded by isSearchExpandedState
    var searchQuery by searchQueryState

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── 1. LINHA SUPERIOR: título e contador ... botões de busca e categoria ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Indicador + Título + Contador
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A thin vertical bar, 3 by 16 dp, in the accent colour, drawn in front of the
                // title.
                Box(
                    modifier = Modifier
                        .size(3.dp, 16.dp)
                        .clip(RoundedCornerShape(1.5.dp))
                        .background(orangePrimary)
                )

                Text(
                    text = if (selectedCategory == "Todos os canais") "Canais ao Vivo" else selectedCategory,
                    color = Color.White,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Badge de Contagem TV
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFF1A1D2B)
                ) {
                    // Gets the whole filtered list, so the badge changes whenever the caller puts
                    // a new list into filteredState.
                    LiveTvBadgeCount(filtered = filtered)
                }
            }

            // ── NAVEGAÇÃO: [Ícone Busca] [Categoria]
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Botão de Ativar Pesquisa
                Surface(
                    modifier = Modifier
                        .size(34.dp)
                        .liveTvDpadFocusable(CircleShape, 1.08f)
                        .clickable {
                            // The toggle runs before the check, so the check sees the new value:
                            // with search open and query "news", one click closes the bar and sets
                            // the query to "".
                            isSearchExpanded = !isSearchExpanded
                            // Fechar a busca limpa o texto digitado
                            if (!isSearchExpanded) {
                                searchQuery = ""
                            }
                        },
                    shape = CircleShape,
                    color = if (isSearchExpanded || searchQuery.isNotBlank()) {
                        orangePrimary.copy(alpha = 0.20f)
                    } else {
                        Color(0xFF171A27)
                    },
                    border = BorderStroke(
                        1.dp,
                        if (isSearchExpanded || searchQuery.isNotBlank()) {
                            orangePrimary.copy(alpha = 0.60f)
                        } else {
                            Color.White.copy(alpha = 0.08f)
                        }
                    )
                ) {
                    LiveTvSearchButtonIcon(isSearchExpanded = isSearchExpanded, searchQuery = searchQuery)
                }

                // 2. Botão Dropdown de Categoria (Acionador do Bottom Sheet)
                Surface(
                    modifier = Modifier
                        .height(34.dp)
                        .liveTvDpadFocusable(RoundedCornerShape(17.dp), 1.05f)
                        .clickable { isCategorySheetOpenState.value = true },
                    shape = RoundedCornerShape(17.dp),
                    color = if (selectedCategory != "Todos os canais") {
                        orangePrimary.copy(alpha = 0.18f)
                    } else {
                        Color(0xFF171A27)
                    },
                    border = BorderStroke(
                        1.dp,
                        if (selectedCategory != "Todos os canais") {
                            orangePrimary.copy(alpha = 0.60f)
                        } else {
                            Color.White.copy(alpha = 0.08f)
                        }
                    )
                ) {
                    // Shows the selected category on the button, which has a fixed 34 dp height
                    // and no fixed width.
                    LiveTvCategoryButtonLabel(selectedCategory = selectedCategory)
                }
            }
        }

        // ── 2. BARRA DE BUSCA EXPANDIDA ──
        AnimatedVisibility(
            visible = isSearchExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // The field is built on the same query holder the search button reads, so typing here
            // changes the button colours on the next recomposition, and AnimatedVisibility keeps
            // the field composed until its shrink and fade exit finishes.
            with(SearchFieldContent(searchQueryState)) { Content() }
        }
    }
}
