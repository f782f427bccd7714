/*
 * Adapts onChipAction to a function object, forwarding index and value unchanged.
 */
package com.dalrotix.app.ui.screens

class ChipActionLambda : kotlin.jvm.functions.Function2<Int, String, kotlin.Any?> {
    override fun invoke(index: Int, value: String): kotlin.Any? = onChipAction(index, value)
}
