package com.jalnomex.receiptcatcherevo.modal

/**
 * One receipt of a receipt list, as the server listed it.
 */
data class Type_view_receipt_modal(
    val receiptID: String,
    val name: String,
    val vendor: String,
    val type: String,
    val type2: String,
    val category: String,
    val tax: String,
    val tip: String,
    val note: String,
    val total: String,
    val date: String,
    val scan_date: String
)
