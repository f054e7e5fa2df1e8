/*
 * Holds a reply's status and message, plus one nested logo string.
 */
package com.jalnomex.receiptcatcherevo.modal

class GetLogo {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String = ""
    var data: Data = Data()

    inner class Data {
        var logo: String = ""
    }
}
