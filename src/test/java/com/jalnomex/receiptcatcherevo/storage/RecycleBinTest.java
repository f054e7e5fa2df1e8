/*
 * Each test creates receipts on the backend and moves them to the bin, then opens the recycle bin
 * screen from personal data and acts through its buttons and dialogs. After each action the test
 * waits for the list to change, then compares the vendors in the bin and out of it, read straight
 * from the backend, so the screen and the server must agree. The helpers share the current user
 * from Steps, so Steps.user must run first. Rows are found by vendor rather than position, so no
 * row order is assumed.
 */
package com.jalnomex.receiptcatcherevo.storage;

import static com.jalnomex.receiptcatcherevo.storage.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.activity.PersonalData;
import com.jalnomex.receiptcatcherevo.activity.RecycleBinDataActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal data → recycle bin: restore or delete for good, one, the selected or all. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    /** A receipt added and sent to the bin on the backend (setup); returns its id. */
    private static String binned(String vendor, String total) {
        // AddReceipt with completesave 1 stores the receipt. Its id from response.receiptID is
        // then passed to delete, which leaves the receipt in the bin.
        String id = Backend.post("AddReceipt", "user_id", Steps.userId, "completesave", "1", "vendor", vendor,
                "total", total, "date", "2024-03-02").getAsJsonObject("response").get("receiptID").getAsString();
        Backend.post("delete", "user_id", Steps.userId, "receiptID", id);
        return id;
    }

    /** Vendors of the user's receipts on the backend, in the bin or not. */
    private static Set<String> vendors(boolean inBin) {
        // The bin is read from getDeletedReceipts, keyed by vendor. The kept receipts come from
        // exportreceipt grouped by vendor, where each entry's name sits under group.
        JsonObject reply = inBin ? Backend.post("getDeletedReceipts", "user_id", Steps.userId)
                : Backend.post("exportreceipt", "user_id", Steps.userId, "field", "vendor");
        Set<String> out = new TreeSet<>();
        // A reply without a response field yields an empty set instead of failing.
        if (reply.has("response")) {
            for (JsonElement e : reply.getAsJsonArray("response")) {
                out.add(e.getAsJsonObject().get(inBin ? "vendor" : "group").getAsString());
            }
        }
        return out;
    }

    private static RecycleBinDataActivity openBin(PersonalData personal, int rows) {
        personal.findViewById(R.id.recyclebin).performClick();
        // The bin screen is built from the intent the personal data screen started, so the same
        // PersonalData can open it again later.
        RecycleBinDataActivity bin = Robolectric.buildActivity(RecycleBinDataActivity.class, Backend.nextStarted(personal)).setup().get();
        RecyclerView list = bin.findViewById(R.id.recycler_bin_data);
        // An empty bin is recognised by its no-data view rather than by a count, since then there
        // are no rows to count.
        Backend.waitFor("getDeletedReceipts", () -> rows == 0 ? bin.findViewById(R.id.tv_nodata).isShown()
                : list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return bin;
    }

    private static View rowOf(RecycleBinDataActivity bin, String vendor) {
        RecyclerView list = bin.findViewById(R.id.recycler_bin_data);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Steps.row(list, i);
            if (text(row, R.id.tv_title_recipt).equals(vendor)) {
                return row;
            }
        }
        // Failing with the vendor's name makes a missing row easy to identify.
        throw new AssertionError("no row " + vendor);
    }

    private static int rows(RecycleBinDataActivity bin) {
        return ((RecyclerView) bin.findViewById(R.id.recycler_bin_data)).getAdapter().getItemCount();
    }

    /** Answers Yes to the dialog showing, after checking its message. */
    private static void yes(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the row's swipe closing
    }

    @Test
    public void restoreOneDeleteOneForeverClosesWhenEmpty() {
        Steps.user(0, 0);
        binned("Cafe", "11.20");
        binned("Deli", "5.00");
        binned("Shop", "7.50");
        RecycleBinDataActivity bin = openBin(Steps.openPersonalData().get(), 3);
        View cafe = rowOf(bin, "Cafe");
        // A binned row shows the removal notice in place of its date, and the total with a dollar
        // sign.
        assertEquals("Will be removed automatically in 30 days", text(cafe, R.id.tv_recipet_date));
        assertEquals("$11.20", text(cafe, R.id.tv_recipet_amt));

        cafe.findViewById(R.id.edit).performClick();
        yes("Are you sure you want to restore?");
        Backend.waitFor("restoreDeleted", () -> rows(bin) == 2);
        assertEquals("Receipt restored", ShadowToast.getTextOfLatestToast());
        // Restoring moves Cafe out of the bin into the export list, while the other two stay
        // binned.
        assertEquals(Set.of("Deli", "Shop"), vendors(true));
        assertEquals(Set.of("Cafe"), vendors(false));

        rowOf(bin, "Deli").findViewById(R.id.delete).performClick();
        yes("Are you sure you want to delete this data permanently?");
        Backend.waitFor("permanentDelete", () -> rows(bin) == 1);
        assertEquals("Receipt deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("Shop"), vendors(true));
        // A permanent delete removes Deli from both lists, while Cafe stays restored.
        assertEquals(Set.of("Cafe"), vendors(false));

        rowOf(bin, "Shop").findViewById(R.id.delete).performClick();
        yes("Are you sure you want to delete this data permanently?");
        // Deleting the last row finishes the screen instead of leaving an empty list.
        Backend.waitFor("the screen to close", bin::isFinishing);
    }

    @Test
    public void selectedActionsNeedASelection() {
        Steps.user(0, 0);
        binned("Cafe", "11.20");
        binned("Deli", "5.00");
        binned("Shop", "7.50");
        RecycleBinDataActivity bin = openBin(Steps.openPersonalData().get(), 3);
        assertTrue(bin.findViewById(R.id.delete_selected).isShown());
        assertTrue(bin.findViewById(R.id.restore_selected).isShown());

        bin.findViewById(R.id.delete_selected).performClick();
        // With nothing checked, both selected actions answer with an alert instead of a
        // confirmation.
        assertEquals("Please select at least one receipt to delete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        bin.findViewById(R.id.restore_selected).performClick();
        assertEquals("Please select at least one receipt to restore.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tapping a row checks it, and the selected actions act on the checked rows.
        rowOf(bin, "Cafe").performClick();
        bin.findViewById(R.id.restore_selected).performClick();
        yes("Are you sure you want to restore selected data?");
        // The list is reloaded after the selected action, so the wait is for the row count to drop
        // from 3 to 2.
        Backend.waitFor("restoreSeleted and the reload", () -> rows(bin) == 2);
        assertEquals(Set.of("Cafe"), vendors(false));

        rowOf(bin, "Deli").performClick();
        bin.findViewById(R.id.delete_selected).performClick();
        yes("Are you sure you want to delete selected data permanently?");
        Backend.waitFor("deleteSelected and the reload", () -> rows(bin) == 1);
        assertEquals(Set.of("Shop"), vendors(true));
        assertEquals(Set.of("Cafe"), vendors(false));
    }

    @Test
    public void restoreAllThenDeleteAll() {
        Steps.user(0, 0);
        binned("Cafe", "11.20");
        binned("Deli", "5.00");
        PersonalData personal = Steps.openPersonalData().get();
        RecycleBinDataActivity bin = openBin(personal, 2);
        bin.findViewById(R.id.restore_all_new).performClick();
        yes("Are you sure you want to restore all data?");
        // Restore all closes the bin screen, and both receipts return to the export list.
        Backend.waitFor("restoreAllDeleted", bin::isFinishing);
        assertEquals(Set.of(), vendors(true));
        assertEquals(Set.of("Cafe", "Deli"), vendors(false));

        binned("Shop", "7.50");
        binned("Mart", "2.00");
        // Reopened from the same personal data screen, the bin shows only the two new receipts.
        RecycleBinDataActivity again = openBin(personal, 2);
        again.findViewById(R.id.delete_all_new).performClick();
        yes("Are you sure you want to delete all data permanently?");
        Backend.waitFor("permanentDeleteAll", again::isFinishing);
        assertEquals(Set.of(), vendors(true));
        // Delete all empties the bin but leaves the earlier restored receipts alone.
        assertEquals(Set.of("Cafe", "Deli"), vendors(false));

        RecycleBinDataActivity empty = openBin(personal, 0);
        // With nothing in the bin, the delete-all button is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.delete_all_new).getVisibility());
    }

    @Test
    public void singleActionsTheServerRefusesKeepTheRow() {
        Steps.user(0, 0);
        String cafe = binned("Cafe", "11.20");
        String deli = binned("Deli", "5.00");
        binned("Shop", "7.50");
        RecycleBinDataActivity bin = openBin(Steps.openPersonalData().get(), 3);

        // The next restoreDeleted call fails with HTTP 500. The screen shows a generic toast and
        // keeps all three rows.
        Backend.server().errorNext("restoreDeleted", 500);
        rowOf(bin, "Cafe").findViewById(R.id.edit).performClick();
        yes("Are you sure you want to restore?");
        Backend.networkIdle();
        assertEquals("Something went wrong! Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(bin));

        // Restored, then deleted, on another device meanwhile: the server answers status 0.
        Backend.post("restoreDeleted", "user_id", Steps.userId, "receiptID", cafe);
        // That status-0 reply brings the empty-bin toast, and the row is left in place.
        rowOf(bin, "Cafe").findViewById(R.id.edit).performClick();
        yes("Are you sure you want to restore?");
        Backend.networkIdle();
        assertEquals("No receipts found in the recycle bin", ShadowToast.getTextOfLatestToast());
        // Deli is deleted for good on the backend behind the screen, so its delete is refused in
        // the same way.
        Backend.post("permanentDelete", "user_id", Steps.userId, "receiptID", deli);
        rowOf(bin, "Deli").findViewById(R.id.delete).performClick();
        yes("Are you sure you want to delete this data permanently?");
        Backend.networkIdle();
        assertEquals("No receipts found in the recycle bin", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(bin));

        // The empty-selection alert afterwards shows that deleting the checked row also removed it
        // from the selection.
        rowOf(bin, "Shop").performClick(); // selected, then deleted on its own
        rowOf(bin, "Shop").findViewById(R.id.delete).performClick();
        yes("Are you sure you want to delete this data permanently?");
        Backend.waitFor("permanentDelete", () -> rows(bin) == 2);
        bin.findViewById(R.id.restore_selected).performClick();
        assertEquals("Please select at least one receipt to restore.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void twoActionsInFlightTakeTheirOwnRows() throws InterruptedException {
        Steps.user(0, 0);
        binned("Shop", "7.50");
        binned("Deli", "5.00");
        binned("Cafe", "11.20");
        RecycleBinDataActivity bin = openBin(Steps.openPersonalData().get(), 3);
        View cafe = rowOf(bin, "Cafe");
        View deli = rowOf(bin, "Deli");
        // The delete of Cafe and the restore of Deli are confirmed back to back, before either
        // reply has arrived.
        cafe.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deli.findViewById(R.id.edit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the delete is sent; the restore waits for the swipe to close
        // The dispatcher of the HTTP client behind ApiClient counts the calls still running.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // Polls every 20 ms for at most 500 rounds, about 10 seconds, until no call is running.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20); // the delete's reply comes before the restore goes
        }
        // The 300 ms matches the wait yes() uses for a row's swipe to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.networkIdle();
        // Each reply removed its own row: Cafe is gone from both lists, Deli is restored, and Shop
        // alone remains in the bin.
        assertEquals(Set.of("Shop"), vendors(true));
        assertEquals(Set.of("Deli"), vendors(false));
        assertEquals(1, rows(bin));
        rowOf(bin, "Shop");
    }

    @Test
    public void checkedRowsStayCheckedWhileScrolling() {
        Steps.user(0, 0);
        // Nine rows give the list room to scroll, so row views get reused for other receipts.
        for (int i = 1; i <= 9; i++) {
            binned("Shop " + i, "1.00");
        }
        RecycleBinDataActivity bin = openBin(Steps.openPersonalData().get(), 9);
        RecyclerView list = bin.findViewById(R.id.recycler_bin_data);
        Set<String> selected = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View row = Steps.row(list, i);
            row.performClick();
            selected.add(text(row, R.id.tv_title_recipt));
        }
        // Scrolling by one row's height per step moves each receipt in and out of view.
        int height = list.getChildAt(0).getHeight();
        for (int step = 0; step < 16; step++) { // a row at a time to the end and back
            // Steps 0 to 7 scroll down eight rows, and steps 8 to 15 scroll back up eight.
            list.scrollBy(0, step < 8 ? height : -height);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int c = 0; c < list.getChildCount(); c++) {
                String vendor = text(list.getChildAt(c), R.id.tv_title_recipt);
                // Every visible checkbox must match whether its vendor was checked, whichever
                // receipt the reused view showed before.
                assertEquals(vendor, selected.contains(vendor), ((CheckBox) list.getChildAt(c).findViewById(R.id.check)).isChecked());
            }
        }
        bin.findViewById(R.id.restore_selected).performClick();
        yes("Are you sure you want to restore selected data?");
        // Restoring the three checked receipts leaves 6 of the 9 in the bin, and exactly those
        // three reach the export list.
        Backend.waitFor("restoreSeleted and the reload", () -> rows(bin) == 6);
        assertEquals(selected, vendors(false));
    }
}
