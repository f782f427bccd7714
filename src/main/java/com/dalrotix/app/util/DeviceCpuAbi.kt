/*
 * Defines the two ARM CPU ABI families used to choose an APK, each with its ABI tag, display label
 * and 64-bit flag.
 */
package com.dalrotix.app.util

/**
 * Familia ABI soportada para selección de APK.
 */
enum class DeviceCpuAbi(
    val abiTag: String,
    val displayLabel: String,
    val is64Bit: Boolean
) {
    /**
     * Each abiTag uses Android's standard ABI name spelling.
     */
    ARM64_V8A(
        abiTag = "arm64-v8a",
        displayLabel = "ARM64 (64-bits)",
        is64Bit = true
    ),
    ARMEABI_V7A(
        abiTag = "armeabi-v7a",
        displayLabel = "ARMv7 (32-bits)",
        is64Bit = false
    );
}
