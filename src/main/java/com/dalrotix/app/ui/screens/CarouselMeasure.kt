/*
 * Wraps the carousel row's measure step in a class of the three-argument function type, so it fits
 * wherever a (scope, measurable, constraints) measure lambda is expected.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** Measure block of a carousel row; delegates to [measureCarouselRow]. */
class CarouselMeasure : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    /**
     * Stateless; each call forwards its arguments unchanged.
     */
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        con: Constraints,
    ): MeasureResult = measureCarouselRow(scope, measurable, con)
}
