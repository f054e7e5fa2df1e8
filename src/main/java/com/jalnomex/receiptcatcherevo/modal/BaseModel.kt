package com.jalnomex.receiptcatcherevo.modal

/**
 * Reply envelope with no payload; fields start at zero or empty.
 */
class BaseModel {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String = ""
}
