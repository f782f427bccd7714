/*
 * Holds no state. Each call just casts its argument to FocusProperties and forwards it to
 * PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties

public class PlayerScreen28And10ExternalSyntheticLambda6 : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_WqMptw2Gap59WmiVaq39841ARk8(obj as FocusProperties)
    }
}
