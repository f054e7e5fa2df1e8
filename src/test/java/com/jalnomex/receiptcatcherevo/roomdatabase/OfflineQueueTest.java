package com.jalnomex.receiptcatcherevo.roomdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dev.medl.roomdatabase.Receipt;
import com.dev.medl.roomdatabase.RoomDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline queue: receipts kept in Room until the network returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

    @Test
    public void insertReadUpdateDelete() {
        RoomDao dao = ReceiptRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).receiptDao();
        dao.deleteAll();
        Receipt receipt = new Receipt();
        receipt.setId(7);
        receipt.setVendor("Cafe");
        receipt.setTotal("11.20");
        receipt.setImages("[\"/tmp/a.jpg\"]");
        dao.insert(receipt);

        Receipt read = dao.getReceiptById(7);
        assertEquals("Cafe", read.getVendor());
        assertEquals("", read.getNote());
        assertEquals(false, read.getIssending());

        read.setTotal("12.00");
        dao.updateReceipt(read);
        assertEquals("12.00", dao.getReceipts().get(0).getTotal());

        dao.deleteByReceiptId(7);
        assertNull(dao.getReceiptById(7));
        assertEquals(0, dao.getReceipts().size());
    }
}
