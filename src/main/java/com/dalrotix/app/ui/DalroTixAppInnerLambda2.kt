/*
 * Turns a four-argument measure function into a three-argument closure over one Boolean, and
 * returns the MeasureResult of measureContent unchanged.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

public class DalroTixAppInnerLambda2(
    private val enabled: Boolean,
) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {

    override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        // The flag is fixed at construction, so measuring with a different value needs a new
        // instance.
        return measureContent(enabled, scope, measurable, constraints)
    }
}
