/*
 * Fields start at zero, an empty string or an empty list, and every receipt field is a string, the
 * amounts tip, tax and total included, so sums need parsing first.
 */
package com.jalnomex.receiptcatcherevo.modal

/**
 * Reply of advancefilter: one element per vendor among the matching receipts, and the account's
 * trial and subscription flags.
 */
class Advnace_filter_list_modal {
    var status: Int = 0
    var dataflow: Int = 0
    var trial_period: Int = 0
    var subscription_status: Int = 0
    var response = arrayListOf<ResponseBean>()

    class ResponseBean {
        var vendor: String = ""
        var date: String = ""
        var type: String = ""
        var type2: String = ""
        var category: String = ""
        var tip: String = ""
        var tax: String = ""
        var total: String = ""
        var note: String = ""
    }
}
