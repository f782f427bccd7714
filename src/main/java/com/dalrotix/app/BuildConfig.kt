package com.dalrotix.app

/**
 * Build constants (what the Android build would generate). The Supabase host and key are
 * placeholders: the host is answered by the stand-in in stubs/.
 */
object BuildConfig {
    const val DEBUG = false
    const val SUPABASE_URL = "https://backend.example"
    const val SUPABASE_KEY = "YOUR_SUPABASE_PUBLISHABLE_KEY"
}
