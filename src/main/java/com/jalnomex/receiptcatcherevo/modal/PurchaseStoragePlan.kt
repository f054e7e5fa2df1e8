/*
 * Holds the purchase reply; only message is nullable.
 */
package com.jalnomex.receiptcatcherevo.modal

/**
 * Reply of purchaseStoragePlan.
 */
class PurchaseStoragePlan {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String? = ""
}
