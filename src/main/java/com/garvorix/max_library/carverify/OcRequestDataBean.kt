/*
 * Holds two strings, outside_no and timestamp, copied from the constructor arguments.
 */
package com.garvorix.max_library.carverify

class OcRequestDataBean(outside_no: String, timestamp: String) {
    var outside_no: String = ""
    var timestamp: String = ""

    init {
        this.outside_no = outside_no
        this.timestamp = timestamp
    }
}
