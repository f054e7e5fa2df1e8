/*
 * Holds a reply with status fields and a list of membership plans. Each plan's nullable fields
 * read back as empty text or zero, so a null in the reply never reaches callers.
 */
package com.jalnomex.receiptcatcherevo.modal

class MebershipModel {
    var dataflow: Int = 0
    var status: Int = 0
    var message: String = ""
    var data = arrayListOf<Data>()

    class Data {
        // Unlike the other fields, id has no fallback getter. It may be null, and it starts at -1
        // rather than 0.
        var id:Int? = -1
        var google_play_id:String?=""
            get() = field ?: ""
        var title:String?=""
            get() = field ?: ""
        var price:Double?=0.0
            get() = field ?: 0.0
        var description:String?=""
            get() = field ?: ""
        var duration:Int?=0
            get() = field ?: 0
        var status:Int?=0
            get() = field ?: 0

        var created_at:String?=""
            get() = field ?: ""
        var updated_at:String?=""
            get() = field ?: ""
    }
}
