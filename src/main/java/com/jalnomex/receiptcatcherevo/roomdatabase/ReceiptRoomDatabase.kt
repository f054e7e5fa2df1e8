/*
 * Opens one shared Room database for the receipts table and hands out its data access object.
 * getDatabase builds the database on the first call and returns that same instance on later calls.
 * Queries are allowed on the main thread. Each instance carries a five-thread pool, exposed as
 * databaseWriteExecutor.
 */
package com.jalnomex.receiptcatcherevo.roomdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.dev.medl.roomdatabase.Receipt
import com.dev.medl.roomdatabase.RoomDao
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Database(entities = [Receipt::class], version = 1,exportSchema = false)
abstract class ReceiptRoomDatabase : RoomDatabase()  {

    abstract fun receiptDao(): RoomDao

    private val NUMBER_OF_THREADS = 5
    val databaseWriteExecutor: ExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS)

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        TODO("Not yet implemented")
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        TODO("Not yet implemented")
    }

    override fun clearAllTables() {
    }

    companion object {
        /**
         * Volatile, so a thread that reads a non-null value also sees the fully built database.
         */
        @Volatile
        private var INSTANCE: ReceiptRoomDatabase? = null

        fun getDatabase(context: Context): ReceiptRoomDatabase?{
            // The outer check skips locking once the database exists. The inner check, made under
            // the lock, stops two threads that both saw null from building two databases.
            if(INSTANCE==null){
                synchronized(ReceiptRoomDatabase::class.java){
                    if(INSTANCE==null){
                        INSTANCE =Room.databaseBuilder(context.applicationContext,
                            ReceiptRoomDatabase::class.java,
                            "receipt_database2")
                            .allowMainThreadQueries()
                            .build()
                    }
                }
            }

            return INSTANCE
        }
    }
}
