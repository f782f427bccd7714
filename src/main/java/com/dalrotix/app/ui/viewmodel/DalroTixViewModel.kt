package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.util.SearchUtils

/** Global helper to normalize strings for searching */
fun String.normalize(): String = SearchUtils.normalize(this)
