/*
 * Deletes this file; the Result holds delete's Boolean or any thrown exception.
 */
package com.dalrotix.app.ui.viewmodel

import java.io.File

suspend fun File.deleteSavedFile(): Result<Boolean> {
    return runCatching { this.delete() }
}
