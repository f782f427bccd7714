/*
 * Takes two strings and passes them, after the captured three-parameter function, to
 * forwardStringPair.
 */
package com.dalrotix.app.ui

internal class ExternalSyntheticLambda31(  private val function: Function3<*, *, *, *>) : Function2<String, String, Any> {  public override fun invoke(first: String, second: String): Any {    return forwardStringPair(function, first, second)  }}
