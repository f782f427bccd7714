/*
 * Key function that returns null for any item content it receives.
 */
package com.dalrotix.app.ui.screens

internal object SpuDefaultKey : (Any?) -> Any? {
    override fun invoke(itemContent: Any?): Any? = null
}
