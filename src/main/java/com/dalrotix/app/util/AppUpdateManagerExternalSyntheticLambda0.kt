/*
 * Adapts AppUpdateManager.onVersionCodeResult to a function of an Int and returns its result.
 */
package com.dalrotix.app.util

class AppUpdateManagerExternalSyntheticLambda0 : Function1<Int, Any?> {
    override fun invoke(value: Int): Any? = AppUpdateManager.onVersionCodeResult(value)
}
