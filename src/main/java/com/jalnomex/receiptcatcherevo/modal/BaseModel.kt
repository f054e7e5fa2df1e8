package com.jalnomex.receiptcatcherevo.modal

import org.json.JSONObject

/**
 * Reply envelope with no payload; fields start at zero or empty.
 */
class BaseModel() {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String = ""

    /** From an already parsed reply; the flag is not used. */
    constructor(json: JSONObject, @Suppress("UNUSED_PARAMETER") flag: Boolean) : this() {
        dataflow = json.optInt("dataflow")
        status = json.optInt("status")
        message = json.optString("message")
    }
}
