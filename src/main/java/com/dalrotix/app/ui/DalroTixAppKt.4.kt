package com.dalrotix.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalrotix.app.R
import com.dalrotix.app.util.TvUiUtils

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DalroTixTvTopBar(
    currentTab: AppNavTab,
    searchSelected: Boolean,
    compact: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    tabFocusRequesters: Map<AppNavTab, FocusRequester>,
    searchFocusRequester: FocusRequester,
    onOpenSearch: () -> Unit,
    onSelectTab: (AppNavTab) -> Unit,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // On low-end TV hardware both animations are skipped and height and scale jump straight to
    // their targets.
    val isLowEnd = TvUiUtils.isLowEndTvHardware.value
    // The compact bar is the taller one, 66 dp against 50 dp.
    val targetHeight = if (compact) 66.dp else 50.dp
    val topBarHeight = if (isLowEnd) {
        targetHeight
    } else {
        animateDpAsState(
            targetValue = targetHeight,
            animationSpec = tween(durationMillis = 160, easing = FastOutSlowInEasing),
            label = "tvTopBarHeight"
        ).value
    }
    // Scale grows to 1.06 only in compact mode on capable hardware. Low-end devices always stay at
    // 1, so the bar never scales there.
    val targetScale = if (compact && !isLowEnd) 1.06f else 1f
    val topBarScale = if (isLowEnd) {
        1f
    } else {
        animateFloatAsState(
            targetValue = targetScale,
            animationSpec = tween(durationMillis = 160, easing = FastOutSlowInEasing),
            label = "tvTopBarScale"
        ).value
    }
    // This order sets both the display order and the left and right focus chain below.
    val topItems = remember {
        listOf(
            AppNavTab.HOME,
            AppNavTab.LIVE,
            AppNavTab.MOVIES,
            AppNavTab.SERIES,
            AppNavTab.PLAYLISTS
        )
    }
    // Compact mode uses a darker gradient, with 0.86 alpha at the top against 0.56.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    *if (compact) arrayOf(
                        0f to Color.Black.copy(alpha = 0.86f),
                        0.65f to Color.Black.copy(alpha = 0.48f),
                        1f to Color.Transparent
                    ) else arrayOf(
                        0f to Color.Black.copy(alpha = 0.56f),
                        0.65f to Color.Black.copy(alpha = 0.18f),
                        1f to Color.Transparent
                    )
                )
            )
            .statusBarsPadding()
            .height(topBarHeight)
            .padding(horizontal = if (compact) 28.dp else 24.dp)
            // Focus entering the bar lands on the search item or the current tab
            .focusProperties {
                // If the current tab has no requester, Default hands the choice back to the focus
                // system instead of failing.
                enter = {
                    if (searchSelected) searchFocusRequester
                    else tabFocusRequesters[currentTab] ?: FocusRequester.Default
                }
            }
            .onFocusChanged { onFocusChanged(it.hasFocus) },
        contentAlignment = Alignment.Center
    ) {
        // Profile is the left edge of the chain. Moving left is cancelled so focus cannot leave
        // the bar sideways.
        TvTopNavItem(
            icon = Icons.Default.Person,
            label = "Perfil",
            selected = currentTab == AppNavTab.PROFILE && !searchSelected,
            compact = compact,
            focusRequester = tabFocusRequesters[AppNavTab.PROFILE],
            leftRequester = FocusRequester.Cancel,
            rightRequester = searchFocusRequester,
            onBack = onBack,
            onClick = { onSelectTab(AppNavTab.PROFILE) },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .graphicsLayer {
                    // The scale is applied per group in graphicsLayer, so each group grows about
                    // its own centre without changing layout size. Scaled items may overlap their
                    // neighbours.
                    scaleX = topBarScale
                    scaleY = topBarScale
                }
        )
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .graphicsLayer {
                    scaleX = topBarScale
                    scaleY = topBarScale
                },
            horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TvTopNavItem(
                icon = Icons.Default.Search,
                label = null,
                caption = "Buscar",
                selected = searchSelected,
                compact = compact,
                focusRequester = searchFocusRequester,
                leftRequester = tabFocusRequesters[AppNavTab.PROFILE],
                rightRequester = tabFocusRequesters[AppNavTab.HOME],
                onBack = onBack,
                onClick = onOpenSearch
            )
            topItems.forEachIndexed { index, item ->
                val selected = currentTab == item && !searchSelected
                // The first tab moves left to search, which moves left to Profile, making one
                // chain from Profile through PLAYLISTS.
                val leftRequester = if (index == 0) searchFocusRequester else tabFocusRequesters[topItems[index - 1]]
                // The last tab's right move is cancelled, so D-pad focus stops at PLAYLISTS
                // instead of leaving the bar. A tab missing from the map yields a null neighbour.
                val rightRequester = if (index == topItems.lastIndex) FocusRequester.Cancel else tabFocusRequesters[topItems[index + 1]]
                TvTopNavItem(
                    icon = item.icon,
                    label = item.title,
                    selected = selected,
                    compact = compact,
                    focusRequester = tabFocusRequesters[item],
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                    onBack = onBack,
                    onClick = { onSelectTab(item) }
                )
            }
        }
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .graphicsLayer {
                    scaleX = topBarScale
                    scaleY = topBarScale
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The logo has no focus handling and sits outside the D-pad chain.
            Image(
                painter = painterResource(id = R.drawable.dalrotix_logo),
                contentDescription = "DalroTix",
                modifier = Modifier.size(if (compact) 28.dp else 24.dp),
                alpha = if (compact) 1f else 0.85f
            )
        }
    }
}
