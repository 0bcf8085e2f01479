/*
 * View extensions for reading trimmed text and for throttling clicks, with the time of the last
 * accepted click kept in the view's own tag.
 */
package com.gartatec.soft.swhy.common

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView

fun TextView.getContent(): String {
    return this.text.toString().trim()
}

fun EditText.getContent(): String {
    return this.text.toString().trim()
}


/**
 * A click is dropped if it comes within time milliseconds of the last accepted one, so with 800 a
 * tap 500 ms later is ignored; Checkable views are never throttled.
 */
fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTime
            block(this)
        }
    }
}

/**
 * Stored under a fixed tag key and read as 0 when unset, so the first click passes.
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0
