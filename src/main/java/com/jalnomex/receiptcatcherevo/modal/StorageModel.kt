/*
 * Each plan's fields are nullable despite their defaults, so readers must allow for null; id
 * starts at -1 rather than zero.
 */
package com.jalnomex.receiptcatcherevo.modal

/**
 * Reply of getStoragePlanList: the storage plans on sale.
 */
class StorageModel {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String = ""
    var data = arrayListOf<Data>()

    class Data {
        var id: Int? = -1
        var title: String? = ""
        /** Size in GB; also the first character of the plan's Play SKU. */
        var storage: Int? = 0
        var price: String? = ""
        /** HTML list of the plan's features. */
        var description: String? = ""
    }
}
