/*
 * Lists the telemetry outcomes; each wireName matches its constant's name exactly.
 */
package com.dalrotix.app.data.ranking

enum class TelemetryOutcome(val wireName: String) {
    SUCCESS("SUCCESS"),
    FAIL_INIT("FAIL_INIT"),
    TIMEOUT("TIMEOUT"),
    FAIL_MID("FAIL_MID"),
    USER_ABORT("USER_ABORT"),
}
