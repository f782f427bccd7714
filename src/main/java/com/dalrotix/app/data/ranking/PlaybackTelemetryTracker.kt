/*
 * Tracks one playback attempt at a time and turns it into a ranking outcome event. startAttempt
 * resolves the source identity and replaces the current attempt, first closing any open one as a
 * user abort. The mark and record methods update timing counters under the shared lock until the
 * attempt is finalized. finishAttempt then freezes the attempt, derives latency, watch time and an
 * outcome, and hands the event to LocalRankingRepository on an IO coroutine, optionally flushing
 * the global sync outbox.
 */
package com.dalrotix.app.data.ranking

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaybackTelemetryTracker(context: Context) {

    /**
     * Mutable state for one attempt. It is only changed inside synchronized(lock), and once
     * finalized is set, every mark method ignores it.
     */
    private data class ActiveAttempt(
        val eventId: String,
        val identity: SourceIdentity,
        val startedAtMs: Long,
        var firstFrameAtMs: Long? = null,
        var bufferingStartedAtMs: Long? = null,
        var bufferingCount: Int = 0,
        var bufferingTotalMs: Long = 0L,
        var lastPositionMs: Long? = null,
        var effectiveWatchMs: Long = 0L,
        var finalized: Boolean = false
    )

    private val appContext = context.applicationContext
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val lock = Any()

    @Volatile
    private var current: ActiveAttempt? = null

    fun startAttempt(
        streamUrl: String,
        providerLabel: String? = null,
        detailsText: String? = null,
        quality: String? = null,
        format: String? = null,
        precomputedIdentity: StreamCandidateIdentity? = null
    ) {
        // Reports a pending attempt before it is replaced, without flushing. finishAttempt may
        // still drop it as a short abort.
        finishAttempt(
            outcome = TelemetryOutcome.USER_ABORT,
            manualQuickSwitch = false,
            flushImmediately = false
        )
        val localSalt = LocalRankingRepository.getLocalSalt(appContext)
        // Precomputed values win. Blank provider name or details fall back to the arguments, but
        // quality and format fall back only when null.
        val resolvedProviderLabel = precomputedIdentity?.providerName?.takeIf { it.isNotBlank() } ?: providerLabel
        val resolvedDetails = precomputedIdentity?.details?.takeIf { it.isNotBlank() } ?: detailsText
        val resolvedQuality = precomputedIdentity?.quality ?: quality
        val resolvedFormat = precomputedIdentity?.format ?: format
        val computedIdentity = SourceIdentityMapper.identify(
            streamUrl = streamUrl,
            providerName = resolvedProviderLabel,
            detailsText = resolvedDetails,
            quality = resolvedQuality,
            format = resolvedFormat,
            explicitPrivate = precomputedIdentity?.isPrivate,
            localSalt = localSalt
        )
        // Precomputed keys replace the mapper's keys only when both are non-blank.
        val identity = if (precomputedIdentity != null &&
            precomputedIdentity.sourceKey.isNotBlank() &&
            precomputedIdentity.providerKey.isNotBlank()
        ) {
            // Shareable only if neither the flag nor the "private:" prefix marks it private. For
            // example, isPrivate=false with providerKey "private:x" still gives false.
            val isPrivate = precomputedIdentity.isPrivate ?: precomputedIdentity.providerKey.startsWith("private:")
            computedIdentity.copy(
                sourceKey = precomputedIdentity.sourceKey,
                providerKey = precomputedIdentity.providerKey,
                isShareableGlobally = !isPrivate && !precomputedIdentity.providerKey.startsWith("private:")
            )
        } else {
            computedIdentity
        }
        synchronized(lock) {
            current = ActiveAttempt(
                eventId = UUID.randomUUID().toString(),
                identity = identity,
                startedAtMs = System.currentTimeMillis()
            )
        }
    }

    fun markFirstFrame() {
        synchronized(lock) {
            val active = current ?: return
            if (active.finalized) return
            // Only the first call counts. Clearing the buffering start discards any stall noted
            // before the first frame.
            if (active.firstFrameAtMs == null) {
                active.firstFrameAtMs = System.currentTimeMillis()
                active.bufferingStartedAtMs = null
            }
        }
    }

    fun markBufferingStart() {
        synchronized(lock) {
            val active = current ?: return
            if (active.finalized) return
            // No medir la inicialización como buffering de reproducción.
            if (active.firstFrameAtMs == null) return
            // A repeated start during one stall is ignored, so each stall is counted once.
            if (active.bufferingStartedAtMs == null) {
                active.bufferingStartedAtMs = System.currentTimeMillis()
                active.bufferingCount += 1
            }
        }
    }

    fun markBufferingEnd() {
        synchronized(lock) {
            val active = current ?: return
            if (active.finalized) return
            val startedAt = active.bufferingStartedAtMs ?: return
            val now = System.currentTimeMillis()
            // Clamped so that a clock step backwards adds zero instead of a negative amount.
            active.bufferingTotalMs += (now - startedAt).coerceAtLeast(0L)
            active.bufferingStartedAtMs = null
        }
    }

    fun recordPositionMs(positionMs: Long) {
        // Zero or negative positions are ignored, so the watch baseline starts at real progress.
        if (positionMs <= 0L) return
        synchronized(lock) {
            val active = current ?: return
            if (active.finalized) return
            // Position progress also counts as the first frame when markFirstFrame was not called.
            if (active.firstFrameAtMs == null) {
                active.firstFrameAtMs = System.currentTimeMillis()
                active.bufferingStartedAtMs = null
            }
            val lastPosition = active.lastPositionMs
            if (lastPosition != null) {
                val delta = positionMs - lastPosition
                // Only forward steps of up to 15 s count. Seeks and rewinds just move the
                // baseline; for example, 10 000 to 12 000 adds 2 000, while 10 000 to 60 000 adds
                // nothing.
                if (delta in 1..15_000) {
                    active.effectiveWatchMs += delta
                }
            }
            active.lastPositionMs = positionMs
        }
    }

    fun finishAttempt(
        outcome: TelemetryOutcome,
        manualQuickSwitch: Boolean = false,
        flushImmediately: Boolean = false
    ) {
        val snapshot: ActiveAttempt
        val now: Long
        synchronized(lock) {
            val active = current ?: return
            if (active.finalized) return
            // Setting this inside the lock makes the rest of finishAttempt run once per attempt.
            active.finalized = true
            snapshot = active
            now = System.currentTimeMillis()
            // A stall still open at finish is counted up to now.
            val pendingBufferingStart = active.bufferingStartedAtMs
            if (pendingBufferingStart != null) {
                active.bufferingTotalMs += (now - pendingBufferingStart).coerceAtLeast(0L)
                active.bufferingStartedAtMs = null
            }
        }

        // With a first frame, latency is floored at 100 ms. Without one, elapsed time is floored
        // at 1 000 ms, so a 400 ms attempt reports 1 000.
        val firstFrameLatencyMs = snapshot.firstFrameAtMs?.let { (it - snapshot.startedAtMs).coerceAtLeast(100L) }
        val startupLatencyMs = firstFrameLatencyMs ?: (now - snapshot.startedAtMs).coerceAtLeast(1_000L)
        // Position-based watch time is preferred. Otherwise wall time since the first frame is
        // used, at least 1 s; without a frame it is 0. Division truncates, so 2 500 ms gives 2.
        val durationSeconds = when {
            snapshot.effectiveWatchMs > 0L -> (snapshot.effectiveWatchMs / 1000L).toInt()
            snapshot.firstFrameAtMs != null -> ((now - snapshot.firstFrameAtMs!!).coerceAtLeast(1_000L) / 1000L).toInt()
            else -> 0
        }

        val durationSinceStartSeconds = (now - snapshot.startedAtMs).coerceAtLeast(0L) / 1000.0
        val hadFirstFrame = snapshot.firstFrameAtMs != null

        // Un abandono sin primer frame en menos de 3 s no se registra.
        if (outcome == TelemetryOutcome.USER_ABORT && !hadFirstFrame && durationSinceStartSeconds < 3.0) {
            return
        }

        // A user abort is reclassified: SUCCESS if a frame was shown, TIMEOUT after 14 s without
        // one, otherwise FAIL_INIT (3 to 14 s, since shorter ones returned above).
        val normalizedOutcome = when (outcome) {
            TelemetryOutcome.USER_ABORT -> {
                when {
                    hadFirstFrame -> TelemetryOutcome.SUCCESS
                    durationSinceStartSeconds >= 14.0 -> TelemetryOutcome.TIMEOUT
                    else -> TelemetryOutcome.FAIL_INIT
                }
            }
            else -> outcome
        }

        // A user abort after fewer than 35 s of playback is also treated as a quick switch.
        val quickSwitchInferred = manualQuickSwitch ||
            (normalizedOutcome == TelemetryOutcome.SUCCESS && snapshot.firstFrameAtMs != null && durationSeconds < 35 && outcome == TelemetryOutcome.USER_ABORT)

        val event = AttemptOutcomeInput(
            eventId = snapshot.eventId,
            sourceKey = snapshot.identity.sourceKey,
            providerKey = snapshot.identity.providerKey,
            playerEngine = PlayerEngineType.LIBVLC,
            isShareable = snapshot.identity.isShareableGlobally,
            outcome = normalizedOutcome,
            startupMs = startupLatencyMs,
            effectiveWatchSec = durationSeconds,
            bufferingCount = snapshot.bufferingCount,
            bufferingTotalMs = snapshot.bufferingTotalMs,
            manualQuickSwitch = quickSwitchInferred
        )

        // finishAttempt returns before the event is stored. The flush runs only after the record
        // call, and only when flushImmediately is true.
        ioScope.launch {
            LocalRankingRepository.recordAttemptOutcome(appContext, event)
            if (flushImmediately) {
                GlobalRankingSyncManager.flushOutboxIfNeeded(appContext, force = false)
            }
        }
    }
}
