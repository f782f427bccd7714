package com.dalrotix.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Stand-in for the image hosts (image.tmdb.org, images.metahub.space, api.qrserver.com): a small plain
 * grey PNG for any path; `size=WxH` (the QR code service's parameter) sets its size.
 */
object Images : Handler {
    override fun handle(req: Request, data: DataFolder): Response {
        val size = req.params["size"]?.split('x')?.mapNotNull { it.toIntOrNull() }
        val width = size?.getOrNull(0)?.coerceIn(1, 1000) ?: 20
        val height = size?.getOrNull(1)?.coerceIn(1, 1000) ?: 30
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, 0x808080)
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Response(200, "image/png", out.toByteArray())
    }
}
