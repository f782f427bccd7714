/*
 * Renders the category filter sheet body: a header row with a close button, then a height-capped
 * lazy list of the paged categories, then a load-more footer while more categories remain. The
 * class only holds state passed in by its caller. The close button and the list rows write back
 * through the shared MutableState holders for sheet visibility, selected category and channels.
 * Content is an extension on ColumnScope, so it can only be called from inside a Column-scoped
 * block such as a sheet body.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.theme.OrangePrimary

/**
 * pagedModalCategories is the slice shown in the list and categories is the full list; only their
 * size difference decides whether the footer appears.
 */
internal class CategorySheetContent(
    private val modalCategoriesListState: LazyListState,
    private val isCategorySheetOpen: MutableState<Boolean>,
    private val pagedModalCategories: List<String>,
    private val categories: List<String>,
    private val categoryCountsMap: Map<String, Int>,
    private val selectedCategory: MutableState<String>,
    private val allChannels: MutableState<List<LiveChannel>>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(bottom = 32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Default.Category, contentDescription = null, modifier = Modifier.size(20.dp), tint = OrangePrimary)
                    Text(text = "Filtrar por Categoria", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                // Closing only writes false into the shared sheet-open flag; this class hides
                // nothing by itself.
                IconButton(onClick = { isCategorySheetOpen.value = false }) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = null, tint = Color.White)
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            val categoryList = pagedModalCategories
            val countsMap = categoryCountsMap
            // The 380 dp cap makes a long category list scroll inside the sheet instead of growing
            // it, and the passed-in list state keeps the scroll position.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 380.dp),
                state = modalCategoriesListState,
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(
                    items = categoryList,
                    key = { index, category -> "cat_${index}_$category" }
                ) { index, category ->
                    ModalCategoryItem(index, category, countsMap, selectedCategory, allChannels, isCategorySheetOpen)
                }
                // With 20 of 50 categories paged in, 20 < 50 and the footer shows; once all 50 are
                // in, it disappears.
                if (pagedModalCategories.size < categories.size) {
                    item(key = "modal_cat_load_more", contentType = "modal_cat_footer") {
                        ModalCategoryLoadMore(pagedModalCategories, categories)
                    }
                }
            }
        }
    }
}
