/*
 * Models a load result as Loading, Success carrying data, or Error with a message and optional
 * cause.
 */
package com.dalrotix.app.data.repository

sealed class Resource<out T> {
    object Loading : Resource<Nothing>()
    data class Success<T>(val data: T) : Resource<T>()
    data class Error(val message: String, val cause: Throwable? = null) : Resource<Nothing>()
}
