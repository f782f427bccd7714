/*
 * Lists four catalog groups in order: PLATFORM, STUDIO, EDITORIAL, GENRE_TV.
 */
package com.dalrotix.app.data.repository

enum class CatalogGroup { PLATFORM, STUDIO, EDITORIAL, GENRE_TV }
