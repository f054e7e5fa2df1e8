/*
 * Defines the Room table of receipts, one row per receipt, with every value stored as text except
 * the generated key and the sending flag. Each nullable field reads back as an empty string or
 * false, so a stored NULL never reaches callers.
 */
package com.dev.medl.roomdatabase

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "receipts_table")
class Receipt {
    /**
     * Room generates the key on insert when it is 0, so new receipts should leave it at 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0
    var name:String?=""
        get() = field ?: ""
    var type:String?=""
        get() = field ?: ""
    var type2:String?=""
        get() = field ?: ""
    var category:String?=""
        get() = field ?: ""
    var vendor:String?=""
        get() = field ?: ""
    var total:String?=""
        get() = field ?: ""
    var tax:String?=""
        get() = field ?: ""
    var tip:String?=""
        get() = field ?: ""
    var note:String?=""
        get() = field ?: ""
    var date:String?=""
        get() = field ?: ""
    var completesave:String?=""
        get() = field ?: ""
    var user_id:String?=""
        get() = field ?: ""

    var images:String?=""
        get() = field ?: ""

    var issending:Boolean?=false
        get() = field ?: false

}
