/*
 * A stateless function object that returns null for every input, whatever its type.
 */
package com.dalrotix.app.ui.screens

object NullKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
