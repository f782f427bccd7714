/*
 * Names the three content kinds that tag items and carousel rows.
 */
package com.dalrotix.app.data.model

enum class ContentType { LIVE, MOVIE, SERIES }
