/*
 * Draws a Material 3 button with 10 dp rounded corners whose click calls viewModel.clearError,
 * while the caller supplies the row content.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.util.tvDpadFocusable

@Composable
fun ErrorDismissButton(
    errOkFocusRequester: FocusRequester,
    viewModel: DalroTixViewModel,
    content: @Composable RowScope.() -> Unit
) {
    val force = Modifier
    val shapeOf = RoundedCornerShape(10.dp)
    Button(
        onClick = {
            viewModel.clearError()
        },
        modifier = force.tvDpadFocusable(
            shapeOf,
            focusRequester = errOkFocusRequester
        ),
        content = content
    )
}
