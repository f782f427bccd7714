package com.dalrotix.app.util

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/**
 * Waits for all stream jobs to finish.
 */
private suspend fun awaitStreamJobs(
    addonJobs: List<Job>,
    saimoJob: Job,
    m3uJob: Job
) {
    // Returns only after every add-on job and both other jobs have completed.
    addonJobs.joinAll()
    saimoJob.join()
    m3uJob.join()
}
