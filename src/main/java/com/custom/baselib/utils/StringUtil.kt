/*
 * Removes every whitespace character, including spaces, tabs and line breaks, from a string.
 */
package com.custom.baselib.utils

import java.util.regex.Pattern

object StringUtil {
    //替换所有的空格、换行等特殊符号
    fun replaceBlank(str: String): String {
        // \\s already covers tab, CR and LF, and zero-length matches of \\s* remove nothing.
        val pattern = Pattern.compile("\\s*|\t|\r|\n")
        val matcher = pattern.matcher(str)
        return matcher.replaceAll("")
    }
}
