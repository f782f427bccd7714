/*
 * Draws the TV top navigation bar: a profile button on one side and a row of tab pills on the
 * other, inside a gradient-filled, bordered row that works as one focus group. DalroTixTvTopBar
 * takes the visible tabs from the supplied requester map, links each item's left and right focus
 * neighbours by list position, and decides where focus lands when it enters the bar. Both item
 * composables keep their own focused flag from onFocusChanged. They derive scale, colours, size
 * and font weight from that flag together with selected and accent. Key events go through
 * tvTopNavItemKeyHandler before click handling, and on low-end TV hardware the focus scale
 * animation is skipped.
 */
package com.dalrotix.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.TvUiUtils

/**
 * Bar composable for the TV layout; every focus target it wires comes from tabFocusRequesters or
 * searchFocusRequester, and it reports whether anything inside the bar holds focus through
 * onFocusChanged.
 */
@Composable
private fun BoxScope.DalroTixTvTopBar(
    padding: PaddingValues,
    currentTab: AppNavTab,
    searchFocusRequester: FocusRequester,
    focusSearchOnEnter: Boolean,
    tabFocusRequesters: Map<AppNavTab, FocusRequester>,
    onSelectTab: (AppNavTab) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The visible tabs are recomputed only when the requester map instance changes. The order of
    // this list fixes both the drawing order and the left and right focus neighbours below.
    val tvTopNavItems = remember(tabFocusRequesters) { tvVisibleMainTabs(tabFocusRequesters) }
    // Passed as the profile button's down target; FocusRequester.Default sets no explicit target,
    // so the framework's own focus search picks what lies below.
    val contentFocusRequester = FocusRequester.Default
    // Whatever the keys, this always yields searchFocusRequester, so the bar row is registered on
    // the same requester as search; the keys only decide when that same value is read again.
    val topNavFocusRequester = remember(currentTab, tvTopNavItems, tabFocusRequesters, searchFocusRequester) {
        val preferredFocusTarget = searchFocusRequester
        preferredFocusTarget
    }
    val topNavShape = RoundedCornerShape(0.dp)
    val topNavBorder = MaterialTheme.colorScheme.outline.copy(alpha = 0.34f)

    // Top padding adds 6dp to a positive inset, so 24dp becomes 30dp, and uses 16dp when the inset
    // is zero. hasFocus is reported upward, so the callback stays true while any child item holds
    // focus.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        VoxStreamTheme.colors.darkSurfaceElevated.copy(alpha = 0.72f),
                        VoxStreamTheme.colors.darkBackground.copy(alpha = 0.96f),
                    ),
                ),
                shape = topNavShape,
            )
            .border(width = 1.dp, color = topNavBorder, shape = topNavShape)
            .focusProperties {
                // Runs when focus enters the group from outside. With focusSearchOnEnter false and
                // a current tab that has no requester, focus goes to HOME's requester; if HOME has
                // none either, Default lets normal focus search choose.
                enter = {
                    when {
                        // Search takes priority over the current tab whenever the caller asks for
                        // it.
                        focusSearchOnEnter -> searchFocusRequester
                        else -> tabFocusRequesters[currentTab] ?: tabFocusRequesters[AppNavTab.HOME] ?: FocusRequester.Default
                    }
                }
            }
            .focusRequester(topNavFocusRequester)
            .onFocusChanged { focusState -> onFocusChanged(focusState.hasFocus) }
            .focusGroup()
            .padding(
                start = StandardScreenPadding,
                end = StandardScreenPadding,
                top = if (padding.calculateTopPadding() > 0.dp) padding.calculateTopPadding() + 6.dp else 16.dp,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Its left target is search and its right target is HOME's requester, or search again when
        // HOME has none.
        TvTopNavProfileButton(
            selected = currentTab == AppNavTab.PROFILE,
            focusRequester = tabFocusRequesters[AppNavTab.PROFILE],
            searchFocusRequester = searchFocusRequester,
            leftFocusRequester = searchFocusRequester,
            rightFocusRequester = tabFocusRequesters[AppNavTab.HOME] ?: searchFocusRequester,
            contentFocusRequester = contentFocusRequester,
            onClick = { onSelectTab(AppNavTab.PROFILE) },
            modifier = Modifier.weight(1f, fill = false),
        )
        Spacer(modifier = Modifier.width(10.dp))
        // This row and the profile button both take weight(1f, fill = false), so each may use up
        // to half the leftover width but shrinks to its content, and SpaceBetween pushes them to
        // opposite ends.
        Row(
            modifier = Modifier.weight(1f, fill = false),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Neighbours are wired by list position. The first item points left to the profile
            // button, or to search when the profile has no requester, and the last gets null on the
            // right, so focus search continues past it.
            tvTopNavItems.forEachIndexed { index, tab ->
                val focusRequester = tabFocusRequesters[tab]
                // Only WATCHED gets the accent style, which makes its pill taller, its icon and
                // text larger and its idle colour brighter.
                TvTopNavItem(
                    labelRes = tab.labelRes,
                    selected = currentTab == tab,
                    icon = tab.icon,
                    accent = tab == AppNavTab.WATCHED,
                    focusRequester = focusRequester,
                    leftFocusRequester = if (index == 0) tabFocusRequesters[AppNavTab.PROFILE] ?: searchFocusRequester else tabFocusRequesters[tvTopNavItems[index - 1]],
                    rightFocusRequester = if (index == tvTopNavItems.lastIndex) null else tabFocusRequesters[tvTopNavItems[index + 1]],
                    onClick = { onSelectTab(tab) },
                    modifier = Modifier.padding(horizontal = 1.dp),
                )
            }
        }
    }
}

/**
 * Round profile pill. Up is left to default focus search and down goes to contentFocusRequester; a
 * null left or right requester also falls back to Default.
 */
@Composable
private fun TvTopNavProfileButton(
    selected: Boolean,
    focusRequester: FocusRequester?,
    searchFocusRequester: FocusRequester?,
    leftFocusRequester: FocusRequester?,
    rightFocusRequester: FocusRequester?,
    contentFocusRequester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set from hasFocus, so it is true while this button or any descendant is focused; it drives
    // scale, background, icon size and tint.
    var focused by remember { mutableStateOf(false) }
    // Clicks use this source with a null indication, so no ripple is drawn and focus styling is
    // the only visual feedback.
    val interactionSourceForProfile = remember { MutableInteractionSource() }
    // On low-end hardware the scale stays fixed at 1 and no animation state is created.
    val lowEndTv = TvUiUtils.isLowEndTvHardware().value
    // Otherwise the scale eases to 1.06 over 120 ms when focused and back to 1 when not.
    val scale = if (lowEndTv) 1f else animateFloatAsState(if (focused) 1.06f else 1f, tween(120, easing = FastOutSlowInEasing), label = "profileNavScale").value
    // Focus wins over selection: a focused, selected button gets solid white, not the translucent
    // selected fill.
    val background = when { focused -> Color.White; selected -> Color.White.copy(alpha = 0.24f); else -> Color.Transparent }
    // Selected buttons are 38dp high with 14dp side padding, versus 34dp and 11dp otherwise. Key
    // events are first offered to tvTopNavItemKeyHandler built around onClick and are consumed
    // when it returns true.
    Row(modifier = modifier.height(if (selected) 38.dp else 34.dp).graphicsLayer { scaleX = scale; scaleY = scale }.then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier).focusProperties { left = leftFocusRequester ?: FocusRequester.Default; right = rightFocusRequester ?: FocusRequester.Default; up = FocusRequester.Default; down = contentFocusRequester }.onFocusChanged { focused = it.hasFocus }.onPreviewKeyEvent { event -> tvTopNavItemKeyHandler(onClick)(event) }.clip(CircleShape).background(color = background, shape = CircleShape).clickable(interactionSource = interactionSourceForProfile, indication = null, onClick = onClick).padding(horizontal = if (selected) 14.dp else 11.dp, vertical = 0.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
        // The icon grows from 17dp to 19dp when selected or focused and takes a dark tint on focus
        // to contrast with the white fill; its content description is a fixed literal, not a
        // string resource.
        Icon(Icons.Rounded.Person, contentDescription = "Profil", modifier = Modifier.size(if (selected || focused) 19.dp else 17.dp), tint = if (focused) Color(0xFF101018) else if (selected) Color.White else Color.White.copy(alpha = 0.72f))
    }
}

/**
 * Tab overload: resolves labelRes to text and uses that text as both label and content
 * description. onKeyAction is not forwarded, so the key handler of these items is built with null.
 */
@Composable
private fun TvTopNavItem(
    labelRes: Int,
    selected: Boolean,
    icon: ImageVector,
    accent: Boolean,
    focusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val label = stringResource(labelRes)
    TvTopNavItem(
        icon = icon,
        label = label,
        contentDescription = label,
        selected = selected,
        accent = accent,
        focusRequester = focusRequester,
        leftFocusRequester = leftFocusRequester,
        rightFocusRequester = rightFocusRequester,
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * Shared nav pill. A null label draws the icon alone with tighter padding. Colours, font weight
 * and the fixed icon tint follow focused, selected and accent, in that order of precedence.
 */
@Composable
private fun TvTopNavItem(
    icon: ImageVector,
    label: String?,
    contentDescription: String? = label,
    selected: Boolean,
    accent: Boolean,
    focusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    onKeyAction: (() -> Unit)? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Mirrors hasFocus for this item and its descendants.
    var focused by remember { mutableStateOf(false) }
    val lowEndTv = TvUiUtils.isLowEndTvHardware().value
    // As with the profile button, low-end hardware keeps the scale at 1 and creates no animation.
    val scale = if (lowEndTv) 1f else animateFloatAsState(targetValue = if (focused) 1.06f else 1f, animationSpec = tween(120, easing = FastOutSlowInEasing), label = "tvTopNavItemScale").value
    // A focused, selected item gets solid white; a selected item without focus gets an 18% white
    // fill.
    val containerColor = when {
        focused -> Color.White
        selected -> Color.White.copy(alpha = 0.18f)
        else -> Color.Transparent
    }
    // Precedence is focused, selected, accent, idle. The dark colour on focus contrasts with the
    // white container, and accent only raises idle items from 72% to 84% alpha.
    val contentColor = when {
        focused -> Color(0xFF0A0C13)
        selected -> Color.White
        accent -> Color.White.copy(alpha = 0.84f)
        else -> Color.White.copy(alpha = 0.72f)
    }

    // Accent items are 38dp tall versus 32dp. Padding tests the label against null while the text
    // below tests for blank, so a blank label keeps the wider padding but shows no text. Key
    // events reach tvTopNavItemKeyHandler(onKeyAction) first and are consumed when it returns
    // true.
    Row(
        modifier = modifier
            .height(if (accent) 38.dp else 32.dp)
            // No layer is added while the item is at its resting scale.
            .then(if (scale == 1f) Modifier else Modifier.graphicsLayer { scaleX = scale; scaleY = scale })
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Null neighbours fall back to Default so the framework's own search picks the
                // target; the last tab relies on this on its right side.
                left = leftFocusRequester ?: FocusRequester.Default
                right = rightFocusRequester ?: FocusRequester.Default
            }
            .onFocusChanged { focused = it.hasFocus }
            .onPreviewKeyEvent { event ->
                tvTopNavItemKeyHandler(onKeyAction)(event)
            }
            .clip(CircleShape)
            .background(color = containerColor, shape = CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .then(if (label != null) Modifier.padding(horizontal = if (accent) 14.dp else 11.dp, vertical = 0.dp) else Modifier.padding(horizontal = if (accent) 11.dp else 9.dp, vertical = 0.dp)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only an item that is both focused and selected takes the fixed tint instead of
        // contentColor, which marks the current tab while it has focus.
        Icon(imageVector = icon, contentDescription = contentDescription, modifier = Modifier.size(if (accent) 17.dp else 15.dp), tint = if (focused && selected) Color(0xFFFF6600) else contentColor)
        // A null or blank label skips both the spacer and the text, leaving the icon alone.
        if (!label.isNullOrBlank()) {
            Spacer(modifier = Modifier.width(6.dp))
            // The label stays on one line and ends with an ellipsis when the pill runs out of
            // width; accent labels are one point larger.
            Text(
                text = label,
                color = contentColor,
                fontSize = if (accent) 13.5.sp else 12.5.sp,
                fontWeight = when {
                    // Weight steps down with state: Bold when focused, SemiBold when only
                    // selected, Medium otherwise.
                    focused -> FontWeight.Bold
                    selected -> FontWeight.SemiBold
                    else -> FontWeight.Medium
                },
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
