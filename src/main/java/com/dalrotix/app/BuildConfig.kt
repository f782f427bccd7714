package com.dalrotix.app

/**
 * The app's build settings (what Android's build would generate). SUPABASE_URL is the Supabase
 * project the app talks to; the stand-in server in stubs/ answers for this host.
 */
object BuildConfig {
    const val DEBUG = false
    const val SUPABASE_URL = "https://dalrotix.supabase.co"
    const val SUPABASE_KEY = "dalrotix-anon-key"
}
