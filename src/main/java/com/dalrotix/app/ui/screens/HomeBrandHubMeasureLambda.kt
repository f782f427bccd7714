/*
 * Adapts a three-argument function to a layout measure block, casting its arguments to
 * MeasureScope, Measurable and Constraints before forwarding them to measure; other argument types
 * throw ClassCastException.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** Layout measure block — uses [HomeBrandHubAndDefaultCarouselsSectionLambdas.measure]. */
class HomeBrandHubMeasureLambda : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return HomeBrandHubAndDefaultCarouselsSectionLambdas.measure(
            p1 as MeasureScope,
            p2 as Measurable,
            p3 as Constraints,
        )
    }
}
