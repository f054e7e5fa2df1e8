package com.jalnomex.receiptcatcherevo.modal

/**
 * One stored value (a type, type2, category or vendor) of the stored-values list.
 */
class Type_Receipt_modal(var type: String)
