/*
 * Drives the advanced filter from the view tab over seeded receipts. It covers the dialog's
 * spinners and date pickers, the Intent the dialog sends, the vendor list, a vendor's receipts,
 * and the receipt's edit form. The second test checks that each of these screens keeps working
 * after server errors. Robolectric does not launch the next activity, so every tapped screen is
 * built from the Intent the previous one started. openFilter and submit idle the main looper
 * around their clicks so dialog and spinner state settles first.
 */
package com.jalnomex.receiptcatcherevo.view;

import static com.jalnomex.receiptcatcherevo.view.ViewTab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Advance_filter_list_activity;
import com.jalnomex.receiptcatcherevo.activity.Filter_View_Receipt_activity;
import com.jalnomex.receiptcatcherevo.activity.Filter_view_receipt_Detail_activity;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment;
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The advanced filter lists the matching vendors, a vendor's receipts, and opens one to edit. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceFilterTest {

    @Test
    public void theFilterListsMatchingVendorsTheirReceiptsAndEditsOne() throws Exception {
        camera();
        String user = Backend.signedInUser();
        // Cafe appears twice among the four receipts, so there are three distinct vendors (Bakery,
        // Cafe, Taxi) and two Type1 values (Meal, Travel).
        receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        // Its id is kept so the server's copy can be read back after the edit.
        String lunch = receipt(user, "2024-04-01", "Meal", "Work", "Food", "Cafe", "8.00");
        receipt(user, "2024-03-20", "Travel", "Work", "Transport", "Taxi", "30.00");
        receipt(user, "2023-07-15", "Meal", "Home", "Food", "Bakery", "5.50");
        Home_Activity home = home();
        View_Receipt_Fragment view = open(home);
        assertRows(view.getBinding().rvReport, R.id.name, "2024", "2023");
        // Waiting for the three vendors ensures the dialog's vendor spinner lists all of them when
        // it opens.
        Backend.waitFor("the filter values", () -> view.getVendor_list().size() == 3);

        // With nothing picked the dialog only closes.
        AlertDialog dialog = openFilter(home);
        Spinner type = dialog.findViewById(R.id.spin_type_1);
        Spinner vendor = dialog.findViewById(R.id.spin_vendor);
        // The placeholder comes first, then the vendors in alphabetical order.
        assertEquals(List.of("Select Vendor", "Bakery", "Cafe", "Taxi"), items(vendor));
        dialog.findViewById(R.id.tv_filter_submit).performClick();
        assertFalse(dialog.isShowing());
        // A submit with nothing picked starts no activity, so the next started Intent is null.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Type1 and a date range.
        dialog = openFilter(home);
        assertEquals(List.of("Select Type1", "Meal", "Travel"), items(type));
        type.setSelection(1);
        // Month values are written 1-based here, so 2024, 3, 1 comes out as "2024-03-01" in the
        // Intent.
        pickDate(dialog.findViewById(R.id.start_date_filter), 2024, 3, 1);
        pickDate(dialog.findViewById(R.id.end_date_filter), 2024, 12, 31);
        // This Intent is held back and launched only after the reset and vendor checks below.
        Intent filtered = submit(home, dialog);
        assertEquals("Meal", filtered.getStringExtra("str_type"));
        assertEquals("2024-03-01", filtered.getStringExtra("str_start_date"));
        assertEquals("2024-12-31", filtered.getStringExtra("str_end_date"));

        // Reopened, the dialog keeps its picks; Reset clears them.
        dialog = openFilter(home);
        // type was found in the first dialog; these checks pass only because the reopened dialog
        // still holds that same spinner.
        assertEquals(List.of("Select Type1", "Meal", "Travel"), items(type));
        assertEquals("Meal", type.getSelectedItem());
        dialog.findViewById(R.id.tv_filtre_reset).performClick();
        // Idling lets the work posted by Reset run before the cleared state is read.
        idle();
        assertEquals(0, type.getSelectedItemPosition());
        assertEquals("", ((TextView) dialog.findViewById(R.id.start_date_filter)).getText().toString());
        // A vendor alone goes Base64-encoded to the filter.
        vendor.setSelection(3);
        assertRows(Robolectric.buildActivity(Advance_filter_list_activity.class, submit(home, dialog)).setup().get()
                .findViewById(R.id.rv_advance_filter_list), R.id.name, "Taxi");

        // The Type1 and dates result: one row per vendor, then that vendor's receipts.
        ActivityController<Advance_filter_list_activity> list = Robolectric.buildActivity(Advance_filter_list_activity.class, filtered).setup();
        RecyclerView vendors = list.get().findViewById(R.id.rv_advance_filter_list);
        // Meal between 2024-03-01 and 2024-12-31 matches only the two Cafe receipts; Taxi is
        // Travel and the Bakery receipt is from 2023, so a single vendor row is shown.
        assertRows(vendors, R.id.name, "Cafe");
        vendors.getChildAt(0).findViewById(R.id.rl_year).performClick();
        // The receipts screen is built from the Intent that the vendor tap started on the list
        // screen.
        Filter_View_Receipt_activity receipts = Robolectric.buildActivity(Filter_View_Receipt_activity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = receipts.findViewById(R.id.rv_vendorveiw_receipts);
        // Newest first: 2024-04-01 comes before 2024-03-02.
        assertRows(rows, R.id.tv_recipet_date, "2024-04-01", "2024-03-02");
        // The first row is the 2024-04-01 receipt, the one whose id is held in lunch.
        rows.getChildAt(0).findViewById(R.id.rl_year_receipt).performClick();

        // The receipt: its fields, a note and a photo through the camera and the crop step, saved.
        ActivityController<Filter_view_receipt_Detail_activity> edit = Robolectric.buildActivity(
                Filter_view_receipt_Detail_activity.class, shadowOf(receipts).getNextStartedActivity()).setup();
        Filter_view_receipt_Detail_activity detail = edit.get();
        View decor = detail.getWindow().getDecorView();
        Backend.waitFor("the receipt", () -> "Cafe".equals(text(decor, R.id.et_detail_vendor)));
        // The form formats what was stored: "8.00" shows as "$8.00" and "2024-04-01" shows as "01
        // Apr 2024".
        assertEquals("$8.00", text(decor, R.id.et_detail_total_curncy));
        assertEquals("01 Apr 2024", text(decor, R.id.et_detail_date));
        ((TextView) detail.findViewById(R.id.et_detail_note)).setText("Lunch");
        detail.findViewById(R.id.add_detail_add_img).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera choice starts an activity for result; takePhoto answers that Intent.
        Intent camera = takePhoto(shadowOf(detail).getNextStartedActivityForResult().intent, 3000);
        // The form is stopped while the camera is in front, and the result arrives before restart
        // and resume, in the same order Android delivers it.
        edit.pause().stop();
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        edit.restart().resume();
        idle();
        // Idling before and after Done lets the crop step's work, and then Done's own work, finish
        // before the submit.
        detail.findViewById(R.id.btn_done).performClick();
        idle();
        detail.findViewById(R.id.tv_detail_submit).performClick();
        Backend.waitFor("the save", detail::isFinishing);
        // The Kotlin companion flag must be set once the save finishes.
        assertTrue(Filter_View_Receipt_activity.Companion.getDatachange());
        // The server's copy is read directly: the note changed while the untouched type stayed
        // "Meal".
        JsonObject saved = Backend.post("EditReceipt", "receiptID", lunch, "user_id", user).getAsJsonObject("response");
        assertEquals("Lunch", saved.get("note").getAsString());
        assertEquals("Meal", saved.get("type").getAsString());
        assertEquals(1, ReceiptDetailTest.images(lunch, user).size());
    }

    @Test
    public void serverErrorsAndTheFirstGalleryPickLeaveTheScreensWorking() throws Exception {
        String user = Backend.signedInUser();
        String id = receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        Home_Activity home = home();
        View_Receipt_Fragment view = open(home);
        // There is only one receipt, so only one vendor.
        Backend.waitFor("the filter values", () -> view.getVendor_list().size() == 1);
        AlertDialog dialog = openFilter(home);
        ((Spinner) dialog.findViewById(R.id.spin_vendor)).setSelection(1);
        Advance_filter_list_activity list = Robolectric.buildActivity(Advance_filter_list_activity.class, submit(home, dialog)).setup().get();
        RecyclerView vendors = list.findViewById(R.id.rv_advance_filter_list);
        assertRows(vendors, R.id.name, "Cafe");

        // The vendor's receipts answer with an HTTP error: an empty list; opened again, they load.
        Backend.server().errorNext("ViewReceipt2", 500);
        Filter_View_Receipt_activity receipts = vendorReceipts(list, vendors);
        // Waiting for the network lets the failed reply be handled before the rows are read.
        Backend.networkIdle();
        assertEquals(List.of(), rows(receipts.recyclerView, R.id.tv_recipet_date));
        receipts = vendorReceipts(list, vendors);
        assertRows(receipts.recyclerView, R.id.tv_recipet_date, "2024-03-02");

        // The receipt answers with an HTTP error; a field then gains focus with the date empty,
        // its suggestions answer with an HTTP error too, and the receipt is not overwritten.
        Backend.server().errorNext("EditReceipt", 500);
        Filter_view_receipt_Detail_activity failed = detail(receipts);
        Backend.networkIdle();
        // The date field stays empty because the failed reply filled nothing in.
        assertEquals("", text(failed.getWindow().getDecorView(), R.id.et_detail_date));
        Backend.server().errorNext("Getalldata", 500);
        failed.findViewById(R.id.et_detail_vendor).requestFocus();
        Backend.networkIdle();
        // Reading the receipt back from the server shows that the failed screen wrote nothing over
        // the stored vendor and total.
        JsonObject kept = Backend.post("EditReceipt", "receiptID", id, "user_id", user).getAsJsonObject("response");
        assertEquals("Cafe", kept.get("vendor").getAsString());
        assertEquals("11.20", kept.get("total").getAsString());

        // Opened again: the first gallery tap asks for the permissions, and once they are granted
        // the gallery opens and its photo is kept.
        Filter_view_receipt_Detail_activity detail = detail(receipts);
        Backend.waitFor("the receipt", () -> "Cafe".equals(text(detail.getWindow().getDecorView(), R.id.et_detail_vendor)));
        detail.findViewById(R.id.add_detail_add_img).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // The request made by the gallery tap is captured so its own code and permission names can
        // be answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // The shadow application is granted the permissions first, so any later permission check
        // also passes, not just the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A temp file of 2000 zero bytes is enough for the form to keep a photo; its path goes
        // back under the "data" extra as the gallery's pick.
        File photo = File.createTempFile("receipt", ".jpg");
        Files.write(photo.toPath(), new byte[2000]);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(List.of(photo.getPath()))));

        // A save answered with an HTTP error keeps the form open; the next save closes it.
        Backend.server().errorNext("UpdateReceipt", 500);
        detail.findViewById(R.id.tv_detail_submit).performClick();
        // The failed UpdateReceipt shows a "server error" toast, and the form must not finish.
        Backend.waitFor("the refused save", () -> "server error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.tv_detail_submit).performClick();
        Backend.waitFor("the save", detail::isFinishing);
        // After the second save the receipt has exactly one image.
        assertEquals(1, ReceiptDetailTest.images(id, user).size());
    }

    /** Taps the first vendor row; returns the screen of that vendor's receipts. */
    private static Filter_View_Receipt_activity vendorReceipts(Advance_filter_list_activity list, RecyclerView vendors) {
        // getChildAt(0) is the first laid-out child, which is adapter position 0 only while the
        // list is scrolled to the top.
        vendors.getChildAt(0).findViewById(R.id.rl_year).performClick();
        return Robolectric.buildActivity(Filter_View_Receipt_activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Taps the first receipt row; returns its detail screen. */
    private static Filter_view_receipt_Detail_activity detail(Filter_View_Receipt_activity receipts) {
        receipts.recyclerView.getChildAt(0).findViewById(R.id.rl_year_receipt).performClick();
        return Robolectric.buildActivity(Filter_view_receipt_Detail_activity.class,
                shadowOf(receipts).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog openFilter(Home_Activity home) {
        home.findViewById(R.id.filter).performClick();
        // Idling lets the click's posted work show the dialog before the latest one is read.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent submit(Home_Activity home, AlertDialog dialog) {
        // Idling first lets spinner selections and date picks settle before the submit reads them.
        idle();
        dialog.findViewById(R.id.tv_filter_submit).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails unless the submit started the filter list screen; if nothing was started, next is
        // null and this throws.
        assertEquals(Advance_filter_list_activity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns every entry, including the placeholder at index 0; a non-String item would throw a
     * ClassCastException.
     */
    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.add((String) spinner.getAdapter().getItem(i));
        }
        return out;
    }
}
