/*
 * Orders strings longest first; equal lengths compare as equal.
 */
package com.dalrotix.app.data.repository

private class SqlTokenByLengthDescending : Comparator<String> {

    override fun compare(o1: String, o2: String): Int =
        compareValues(o2.length, o1.length)
}
