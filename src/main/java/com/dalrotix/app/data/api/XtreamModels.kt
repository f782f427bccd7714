package com.dalrotix.app.data.api

/** A live, VOD or series category of an Xtream Codes server. */
data class XtreamCategory(val id: String, val name: String)

/** Outcome of an Xtream login check; status is the server's account status when it sent one. */
data class XtreamAuthResult(val success: Boolean, val message: String, val status: String? = null)
