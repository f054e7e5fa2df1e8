/*
 * Declares the Room queries for the receipts table: insert, lookup by id, read all, update, and
 * delete by id, by entity or everything. These calls are not suspending, so each one runs on the
 * caller's thread.
 */
package com.dev.medl.roomdatabase

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface RoomDao {

    @Insert
    fun insert(receipt: Receipt)

    /**
     * Returns null when no row has that id. A null id matches no row.
     */
    @Query("select * from receipts_table WHERE id=:id")
    fun getReceiptById(id: Int?): Receipt?

    @get:Query("select * from receipts_table")
    val receipts: List<Receipt>

    @Query("DELETE from receipts_table")
    fun deleteAll()

    @Query("DELETE from receipts_table WHERE id=:id")
    fun deleteByReceiptId(id: Int)

    @Delete
    fun deleteReceipt(receipt: Receipt)

    @Update
    fun updateReceipt(receipt: Receipt)

}
