package com.dalrotix.stubs

/**
 * Stand-in servers: the stand-in of one service. [handle] answers a request routed to it from the
 * data folder, or returns null to leave it to the next route.
 */
fun interface Handler {
    fun handle(req: Request, data: DataFolder): Response?
}

/** A handler and the hosts it takes; with no hosts it sees every request that reaches it. */
class Route(val handler: Handler, vararg hosts: String) {
    val hosts: Set<String> = hosts.map { it.lowercase() }.toSet()
}

/**
 * Who answers what, tried in this order. A new service is one class (a [Handler]) and one line here;
 * a service on hosts that the data folder names (add-ons, IPTV servers) takes every host and returns
 * null for the hosts it doesn't hold. [Files] comes last.
 */
val ROUTES: List<Route> = listOf(
    Route(TmdbApi, "api.themoviedb.org"),
    Route(Images, "image.tmdb.org", "images.metahub.space", "api.qrserver.com"),
    Route(Omdb, "www.omdbapi.com", "omdbapi.com"),
    Route(GitHubApi, "api.github.com"),
    Route(Supabase, "backend.example"),
    Route(Billing, "backend.example", "syncpay.example"),
    Route(MediaService, "media-service.example"),
    Route(Xtream),
    Route(AppUpdates, "releases.example", "app-updates.example"),
    Route(Addons),
    Route(Files),
)
