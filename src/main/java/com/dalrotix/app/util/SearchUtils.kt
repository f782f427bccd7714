package com.dalrotix.app.util

import java.text.Normalizer

/** Accent- and case-insensitive search over plain text fields. */
object SearchUtils {
    private val marks = Regex("\\p{Mn}+")

    /** Lowercase, without accents, trimmed: "Ação " gives "acao". */
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(marks, "").lowercase().trim()

    /** The normalized words of a query. */
    fun extractTokens(query: String): List<String> =
        normalize(query).split(Regex("\\s+")).filter { it.isNotBlank() }

    /** True when every token appears in at least one of the fields. */
    fun matchesAnyField(tokens: List<String>, vararg fields: String?): Boolean {
        val texts = fields.filterNotNull().map { normalize(it) }
        return tokens.all { token -> texts.any { it.contains(token) } }
    }
}
