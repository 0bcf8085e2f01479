/*
 * Carries an event code with an optional payload and a secondary integer type; any field a
 * constructor does not take stays at 0 or null.
 */
package com.gartatec.soft.swhy.model

class EventType(var eventType: Int) {
    var type: Int = 0
    var data: Any? = null

    constructor(eventType: Int, data: Any?) : this(eventType) {
        this.data = data
    }

    constructor(eventType: Int, type: Int) : this(eventType) {
        this.type = type
    }

    constructor(eventType: Int, data: Any?, type: Int) : this(eventType) {
        this.data = data
        this.type = type
    }
}
