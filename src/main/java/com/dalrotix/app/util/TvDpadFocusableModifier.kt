/*
 * Wraps a caller's Modifier with D-pad focus behaviour for TV screens: a focus requester, optional
 * per-direction focus targets, optional up/down key handlers, a scale on focus and a focus border.
 * The class only holds configuration, and invoke builds the chain during composition. Focus
 * changes arrive through onFocusChanged and set a remembered flag. That flag drives the z-order,
 * the scale and the border on the next recomposition. Gaining focus also launches a scroll that
 * brings the element, plus a margin, into view, using the size captured by onPlaced.
 */
package com.dalrotix.app.util

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.border
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

/**
 * Solo D-pad: foco en contenido + **scroll automático** hasta que la tarjeta enfocada quede
 * visible y con margen (evita cortes en bordes/barra de progreso).
 */
internal class TvDpadFocusableModifier(
    private val focusRequester: FocusRequester?,
    private val scaleOnFocus: Float,
    private val borderWidth: Dp,
    private val focusColor: Color,
    private val shape: Shape,
    private val upFocusRequester: FocusRequester?,
    private val downFocusRequester: FocusRequester?,
    private val leftFocusRequester: FocusRequester?,
    private val rightFocusRequester: FocusRequester?,
    private val onUpPressed: (() -> Boolean)?,
    private val onDownPressed: (() -> Boolean)?,
    private val onFocusChange: ((Boolean) -> Unit)?,
    private val bringIntoViewComfortDp: Dp,
) {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        val isDpadMode = TvUiUtils.isDpadModeActive()
        // When D-pad mode is off, the caller's modifier is returned untouched, so no focus, scale
        // or border handling is added.
        if (!isDpadMode.value) return modifier

        val isFocused = remember { mutableStateOf(false) }
        val coordsState = remember { mutableStateOf<LayoutCoordinates?>(null) }
        val localFr = remember { FocusRequester() }
        // A caller-supplied requester takes precedence so outside code can move focus here;
        // otherwise a remembered local one keeps the chain stable across recompositions.
        val effectiveFr = focusRequester ?: localFr
        val bringRequester = remember { BringIntoViewRequester() }
        val scope = rememberCoroutineScope()
        val density = LocalDensity.current
        val isLowEnd = TvUiUtils.isLowEndTvHardware().value
        val scale = if (scaleOnFocus != 1f && isDpadMode.value) {
            // On low-end hardware the scale jumps straight to its target instead of animating over
            // 100 ms.
            if (isLowEnd) {
                if (isFocused.value) scaleOnFocus else 1f
            } else {
                val animatedScale by animateFloatAsState(
                    targetValue = if (isFocused.value) scaleOnFocus else 1f,
                    animationSpec = tween(100, easing = FastOutSlowInEasing),
                    label = "tvDpadFocusScale",
                )
                animatedScale
            }
        } else {
            1f
        }

        // The focused element is drawn at zIndex 8 so its enlarged bounds overlap neighbours
        // instead of sliding under them.
        var outerModifier: Modifier = modifier
            .zIndex(if (isFocused.value && isDpadMode.value) 8f else 0f)
            .focusRequester(effectiveFr)

        // Direction overrides are installed only if at least one exists; any null direction keeps
        // the default focus search.
        if (upFocusRequester != null || downFocusRequester != null || leftFocusRequester != null || rightFocusRequester != null) {
            outerModifier = outerModifier.focusProperties {
                upFocusRequester?.let { up = it }
                downFocusRequester?.let { down = it }
                leftFocusRequester?.let { left = it }
                rightFocusRequester?.let { right = it }
            }
        }

        if (onUpPressed != null || onDownPressed != null) {
            // Runs in the preview phase, before children see the key; returning true consumes the
            // press and stops the default focus move, while false lets it proceed. Only KeyDown
            // passes, so a key release never triggers the handlers.
            outerModifier = outerModifier.onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.key) {
                    Key.DirectionUp -> onUpPressed?.invoke() ?: false
                    Key.DirectionDown -> onDownPressed?.invoke() ?: false
                    else -> false
                }
            }
        }

        outerModifier = outerModifier.bringIntoViewRequester(bringRequester)
            .onPlaced { coordsState.value = it }
            .onFocusChanged { focusState ->
            val focused = focusState.isFocused || focusState.hasFocus
            // Repeated callbacks with an unchanged state return here, so onFocusChange and the
            // scroll fire only on real transitions.
            if (isFocused.value == focused) return@onFocusChanged
            isFocused.value = focused
            onFocusChange?.invoke(focused)
            if (focused && isDpadMode.value) {
                scope.launch {
                    // Desplaza la tarjeta a la vista dejando un margen alrededor.
                    val coords = coordsState.value
                    // Before the first placement no size is known, so the element is brought into
                    // view without a margin.
                    if (coords == null) {
                        bringRequester.bringIntoView()
                        return@launch
                    }
                    val comfortPx = with(density) { bringIntoViewComfortDp.toPx() }
                    // The rectangle is in the element's local coordinates and extends comfortPx
                    // past every edge; for example, a 200×100 px card with 16 px comfort requests
                    // (-16, -16, 216, 116).
                    bringRequester.bringIntoView(
                        Rect(
                            -comfortPx,
                            -comfortPx,
                            coords.size.width + comfortPx,
                            coords.size.height + comfortPx,
                        ),
                    )
                }
            }
        }

        // No layer is added while the scale is exactly 1. clip = false lets the enlarged content
        // draw outside its own bounds.
        if (scaleOnFocus != 1f && isDpadMode.value && scale != 1f) {
            outerModifier = outerModifier.graphicsLayer {
                scaleX = scale
                scaleY = scale
                clip = false
            }
        }

        val decorateModifier: Modifier = if (isFocused.value && isDpadMode.value) {
            // The border needs both a positive width and a visible colour; otherwise the empty
            // Modifier adds nothing.
            val focusedModifier: Modifier = if (borderWidth > 0.dp && focusColor.alpha > 0f) {
                Modifier.border(
                    width = borderWidth,
                    color = focusColor,
                    shape = shape,
                )
            } else {
                Modifier
            }
            focusedModifier
        } else {
            Modifier
        }

        // The border comes after the graphicsLayer in the chain, so it is drawn inside that layer
        // and scales together with the content.
        val mod: Modifier = outerModifier.then(decorateModifier)

        return mod
    }
}
