/*
 * Exception that carries a numeric error code and a message; the companion object holds two code
 * constants.
 */
package com.custom.baselib.network

class CustomException(var code: Int, var msg: String) : Exception() {
    companion object {
        const val CODE = 3000
        const val INNER_ERROR_CODE = 5000
    }

}
