/*
 * Wraps EpisodeDetailsTvHorizontalLayout2.onLongValue as a function object that takes a nullable
 * Long.
 */
package com.dalrotix.app.ui.screens

private class EpisodeDetailsTvHorizontalLayoutLambda : Function1<Long?, Any?> {
    override fun invoke(value: Long?) = EpisodeDetailsTvHorizontalLayout2.onLongValue(value)
}
