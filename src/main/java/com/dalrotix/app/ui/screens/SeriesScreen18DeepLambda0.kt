/*
 * Wraps seriesScreenInner3 as a three-argument function object and passes the strings and content
 * type through in order.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.ContentType

internal class SeriesScreen18DeepLambda0 : Function3<String, String, ContentType, Unit> {
    override fun invoke(p1: String, p2: String, p3: ContentType) = seriesScreenInner3(p1, p2, p3)
}
