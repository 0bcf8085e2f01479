/*
 * Validates text with a regex. matches requires the whole input to match, and null is rejected.
 */
package com.custom.baselib.utils

/**
 * 正则校验
 */
object RegexUtils {
    /**
     * 简单手机号：1开头的11位数字
     */
    fun isMobileSimple(input: CharSequence?): Boolean {
        return input != null && Regex("^1\\d{10}$").matches(input)
    }
}
