/*
 * Enum with two constants, CLOSE_BETA and OFFICIAL, and no members of its own.
 */
package com.custom.baselib.network

enum class DoMainEnum {
    CLOSE_BETA, OFFICIAL
}
