/*
 * Tests the stored values (vendors, types) that the capture form suggests, and the
 * Info_Type_Activity screen that lists, picks and deletes them. Receipts are posted straight to
 * Backend before Home opens, so the suggestions come from the server. Picking or deleting a value
 * changes the Home form field through its shared activity, and the result of that screen is
 * forwarded by hand. The second test injects one server error into the list load and one into a
 * delete, and checks that the screen and the field survive both.
 */
package com.jalnomex.receiptcatcherevo.capture;

import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.items;
import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.Info_Type_Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The capture form offers the user's stored values; the stored-values screen picks and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void storedValuesAreOfferedPickedAndDeleted() {
        String userId = CaptureScreen.signIn();
        // "Untagged" is posted as a vendor to check that it is never offered.
        for (String vendor : new String[]{"Shell", "Esso", "Untagged"}) {
            Backend.post("AddReceipt", "user_id", userId, "completesave", "1", "vendor", vendor, "type", "Fuel",
                    "type2", "Untagged", "category", "Travel", "total", "30", "date", "2024-03-01");
        }
        Home_Activity home = CaptureScreen.openHome();
        AutoCompleteTextView vendor = home.findViewById(R.id.et_vandor);
        vendor.performClick();
        Backend.waitFor("the stored values", () -> vendor.getAdapter() != null);
        // Expected in alphabetical order, with "Untagged" left out, even though Shell was posted
        // first.
        assertEquals(List.of("Esso", "Shell"), items(vendor.getAdapter()));
        // Three receipts that share the type Fuel give a single suggestion, so duplicates are
        // merged.
        assertEquals(List.of("Fuel"), items(((AutoCompleteTextView) home.findViewById(R.id.et_type)).getAdapter()));
        assertEquals(3, vendor.getThreshold());
        // Three characters reach the threshold of 3 checked above, so the suggestions narrow to
        // matching values.
        vendor.setText("Ess");
        Backend.waitFor("typing to narrow the offer", () -> items(vendor.getAdapter()).equals(List.of("Esso")));

        // The field must hold Esso before the screen opens, because the delete below checks that
        // the field is cleared.
        vendor.setText("Esso");
        home.findViewById(R.id.iv_info_vendor).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Info_Type_Activity stored = Robolectric.buildActivity(Info_Type_Activity.class, started.intent).setup().get();
        RecyclerView list = stored.findViewById(R.id.rv_info_type);
        Backend.waitFor("the stored vendors", () -> list.getAdapter() != null);
        // Two rows: the "Untagged" vendor is left out here as well.
        assertEquals(2, list.getAdapter().getItemCount());

        // deleting the value the field holds clears the field
        CaptureScreen.row(list, 0).findViewById(R.id.delete).performClick();
        // The delete happens only after the confirmation dialog is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the delete", () -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", text(home, R.id.et_vandor));

        // Tapping a row writes its value into the Home field and finishes the screen.
        CaptureScreen.row(list, 0).findViewById(R.id.rl_year).performClick();
        assertEquals("Shell", text(home, R.id.et_vandor));
        assertTrue(stored.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(stored).getResultCode(), shadowOf(stored).getResultIntent());

        // the deleted vendor is no longer offered; its receipt stays
        vendor.performClick();
        Backend.waitFor("the offer without the deleted vendor", () -> items(vendor.getAdapter()).equals(List.of("Shell")));
        // All three receipts remain, so deleting a stored value removes only the suggestion.
        assertEquals(3, Backend.post("exportreceipt", "user_id", userId, "field", "vendor", "sdate", "", "edate", "")
                .getAsJsonArray("response").size());
    }

    @Test
    public void storedValuesScreenOutlivesServerErrors() {
        String userId = CaptureScreen.signIn();
        for (String vendor : new String[]{"Shell", "Esso"}) {
            Backend.post("AddReceipt", "user_id", userId, "completesave", "1", "vendor", vendor, "type", "Fuel",
                    "type2", "Untagged", "category", "Travel", "total", "30", "date", "2024-03-01");
        }
        Home_Activity home = CaptureScreen.openHome();
        ((AutoCompleteTextView) home.findViewById(R.id.et_vandor)).setText("Esso");
        home.findViewById(R.id.iv_info_vendor).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        // the list's load meets a server error: the screen stays open, without rows
        Backend.server().errorNext("Getdatabyfield", 500);
        Info_Type_Activity failed = Robolectric.buildActivity(Info_Type_Activity.class, started).setup().get();
        // Lets the failed request complete, so the assertions see the error already handled.
        Backend.networkIdle();
        assertFalse(failed.isFinishing());
        // A null adapter means that no rows were shown after the failure.
        assertNull(((RecyclerView) failed.findViewById(R.id.rv_info_type)).getAdapter());

        // a delete meets a server error: the row and the field's value stay
        Info_Type_Activity stored = Robolectric.buildActivity(Info_Type_Activity.class, started).setup().get();
        RecyclerView list = stored.findViewById(R.id.rv_info_type);
        Backend.waitFor("the stored vendors", () -> list.getAdapter() != null);
        Backend.server().errorNext("deletebyvendor", 500);
        CaptureScreen.row(list, 0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.networkIdle();
        // Both rows remain because the server refused the delete.
        assertEquals(2, list.getAdapter().getItemCount());
        // The field keeps its value, because it is cleared only by a delete that succeeds.
        assertEquals("Esso", text(home, R.id.et_vandor));
    }
}
