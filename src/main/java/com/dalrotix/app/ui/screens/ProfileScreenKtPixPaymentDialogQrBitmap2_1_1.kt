/*
 * Produces a QR bitmap for a PIX code. It prefers an image already supplied as base64 and falls
 * back to a network QR service, and any failure of that fallback yields null.
 */
package com.dalrotix.app.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// Uses the inline base64 image when it decodes, otherwise renders the PIX code through a QR service.
internal suspend fun pixQrBitmap(qrCodeBase64: String?, pixCode: String): Bitmap? {
    if (!qrCodeBase64.isNullOrBlank()) {
        try {
            // With no "base64," marker, substringAfter returns the whole string, so both data URIs
            // and bare base64 decode.
            val bytes = Base64.decode(qrCodeBase64.substringAfter("base64,"), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // A null bitmap, or a thrown decode error, falls through to the network request.
            if (bitmap != null) {
                return bitmap
            }
        } catch (e: Exception) {
        }
    }
    return try {
        val data = URLEncoder.encode(pixCode, "UTF-8")
        val connection = URL("https://api.qrserver.com/v1/create-qr-code/?size=280x280&data=$data")
            .openConnection() as HttpURLConnection
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        val responseCode = connection.responseCode
        // Non-2xx statuses return null instead of trying to decode the error body.
        if (responseCode !in 200..299) {
            null
        } else {
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: Exception) {
        null
    }
}
