/*
 * Hashes UTF-8 text with MD5 and returns lowercase hex, two digits per byte, so the result is
 * always 32 characters.
 */
package com.custom.baselib.utils

import java.security.MessageDigest

/**
 * MD5 摘要
 */
object MD5Utils {
    fun encode(text: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
