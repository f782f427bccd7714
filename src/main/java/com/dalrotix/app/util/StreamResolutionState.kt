package com.dalrotix.app.util

/**
 * Represents the current state of stream resolution.
 */
sealed class StreamResolutionState {

    /** Nothing to resolve yet. */
    object Idle : StreamResolutionState()

    /** Actively resolving streams. */
    object Loading : StreamResolutionState()

    /** No addon is configured. */
    object NoAddonConfigured : StreamResolutionState()

    /**
     * A stream has been found.
     * @param stream the selected stream
     * @param matchType how the stream was matched
     * @param allStreams all available streams, defaulting to just [stream]
     */
    data class Available(
        val stream: StreamSource,
        val matchType: String,
        val allStreams: List<StreamSource> = listOf(stream)
    ) : StreamResolutionState()

    /** No usable stream was found. */
    object Unavailable : StreamResolutionState()
}
