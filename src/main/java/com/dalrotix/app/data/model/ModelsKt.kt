/*
 * Adds read-only aliases to LiveChannel and SeriesItem that return logoUrl and posterUrl.
 */
@file:JvmName("ModelsKt")

package com.dalrotix.app.data.model

val LiveChannel.tvgLogo get() = logoUrl

val SeriesItem.coverUrl get() = posterUrl
