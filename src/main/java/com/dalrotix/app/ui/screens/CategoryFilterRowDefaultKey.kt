/*
 * Key function that returns null for every item it is given.
 */
package com.dalrotix.app.ui.screens

private object CategoryFilterRowDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
