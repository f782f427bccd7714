/*
 * Handles both the backend's checkout calls and the payment provider's cash-in and status calls
 * from one in-memory charge map. A charge made through either route is therefore visible to both,
 * and every charge is lost when the process ends.
 */
package com.dalrotix.stubs

import com.google.gson.JsonParser
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for PIX billing (not rebuilt): the app backend's checkout (backend.example
 * /api/checkout/pix, actions create, verify and coupon) and SyncPay's own cash-in and transaction
 * status (syncpay.example), sharing one store of charges. A charge is created with its PIX
 * copy-and-paste code and stays unpaid: nothing here pays it. Were one paid, verify would extend the
 * payer's profile by 30 days, once. Coupons come from `coupons.json` in the data folder
 * (`[{"code": "X", "percent_off": 10}]`).
 */
object Billing : Handler {
    class Charge(val id: String, val userId: String, val amount: Double, val code: String) {
        @Volatile var paid = false
        @Volatile var expiresAt: String? = null
    }

    val charges = ConcurrentHashMap<String, Charge>()

    override fun handle(req: Request, data: DataFolder): Response? = when {
        req.method == "POST" && req.path == "/api/v1/pix/cash-in" -> {
            val body = JsonParser.parseString(req.bodyText()).asJsonObject
            create(body.get("external_id")?.asString.orEmpty(), body.get("amount")?.asDouble ?: 0.0)
        }
        req.method == "GET" && req.path.startsWith("/api/v1/pix/transactions/") ->
            charges[req.path.substringAfterLast('/')]?.let { Response.json(mapOf("identifier" to it.id, "status" to status(it))) }
                ?: Response.json(mapOf("message" to "Transação não encontrada."), 404)
        req.method == "POST" && req.path == "/api/checkout/pix" -> checkout(req, data)
        else -> null
    }

    private fun checkout(req: Request, data: DataFolder): Response {
        val body = JsonParser.parseString(req.bodyText()).asJsonObject
        fun str(key: String) = body.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        return when (str("action")) {
            "create" -> create(str("user_id"), body.get("amount")?.asDouble ?: 0.0)
            "verify" -> {
                val charge = charges[str("identifier")] ?: return Response.json(mapOf("message" to "Cobrança PIX não encontrada."), 404)
                if (!charge.paid) return Response.json(mapOf("identifier" to charge.id, "status" to "pending", "paid" to false))
                val expires = synchronized(charge) { charge.expiresAt ?: extendProfile(charge.userId).also { charge.expiresAt = it } }
                val days = ((Instant.parse(expires).toEpochMilli() - System.currentTimeMillis() + DAY - 1) / DAY).toInt()
                Response.json(mapOf("identifier" to charge.id, "status" to "paid", "paid" to true, "vip_expires_at" to expires, "days_remaining" to days))
            }
            "coupon" -> {
                val coupons = data.file("coupons.json").takeIf { it.isFile }?.let { JsonParser.parseString(it.readText()).asJsonArray }
                val coupon = coupons?.map { it.asJsonObject }?.firstOrNull { it.get("code")?.asString.equals(str("coupon_code"), true) }
                    ?: return Response.json(mapOf("valid" to false, "message" to "Cupom inválido ou expirado."))
                val percent = coupon.get("percent_off")?.asDouble ?: 0.0
                val amount = Math.round((body.get("amount")?.asDouble ?: 0.0) * (100 - percent)) / 100.0
                Response.json(mapOf("valid" to true, "amount" to amount, "message" to "Cupom aplicado: ${percent.toInt()}% de desconto."))
            }
            else -> Response.json(mapOf("message" to "Ação desconhecida."), 400)
        }
    }

    private fun create(userId: String, amount: Double): Response {
        if (amount <= 0.0) return Response.json(mapOf("message" to "Valor inválido."), 400)
        val id = UUID.randomUUID().toString()
        val charge = Charge(id, userId, amount, pixCode(id, amount))
        charges[id] = charge
        return Response.json(mapOf("identifier" to id, "pix_code" to charge.code, "status" to "pending", "amount" to amount))
    }

    /** status as SyncPay words it. */
    private fun status(charge: Charge) = if (charge.paid) "paid" else "pending"

    /** The payer's profile row gets 30 days from the later of now and its current expiry. */
    private fun extendProfile(userId: String): String {
        val rows = Supabase.rows("profiles")
        synchronized(rows) {
            val row = rows.firstOrNull { it.get("id")?.asString == userId }
                ?: com.google.gson.JsonObject().also { it.addProperty("id", userId); rows.add(it) }
            val current = row.get("vip_expires_at")?.takeIf { !it.isJsonNull }?.asString
                ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
            val expires = Instant.ofEpochMilli(maxOf(current, System.currentTimeMillis()) + 30 * DAY).toString()
            row.addProperty("vip_expires_at", expires)
            row.addProperty("is_premium", true)
            return expires
        }
    }

    /** A PIX "copia e cola" (EMV) code for the charge, with its CRC16. */
    private fun pixCode(id: String, amount: Double): String {
        fun field(tag: String, value: String) = tag + value.length.toString().padStart(2, '0') + value
        val payload = field("00", "01") + field("26", field("00", "br.gov.bcb.pix") + field("25", "pix.syncpay.example/$id".take(77))) +
            field("52", "0000") + field("53", "986") + field("54", String.format(java.util.Locale.US, "%.2f", amount)) +
            field("58", "BR") + field("59", "DALROTIX") + field("60", "SAO PAULO") + field("62", field("05", id.replace("-", "").take(25))) + "6304"
        var crc = 0xFFFF
        for (b in payload.toByteArray()) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return payload + String.format("%04X", crc and 0xFFFF)
    }

    private const val DAY = 24L * 60 * 60 * 1000
}
