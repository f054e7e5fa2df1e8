package com.jalnomex.receiptcatcherevo.modal

/**
 * A country of the currency converter: name, currency code and symbol, and flag image URL.
 */
class CountryModel(
    var name: String = "",
    var code: String = "",
    var symbol: String = "",
    var image: String = ""
)
