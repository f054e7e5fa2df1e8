/*
 * Shared steps for the receipts-tab tests, all run on the main looper of a Robolectric
 * Home_Activity. Receipts are seeded straight on Backend, and the tab, its groups and the detail
 * form are reached through real taps. rows() forces a layout pass and reads row texts, and both
 * assertRows and row build on it. camera() and takePhoto both work under the public Pictures
 * directory of external storage.
 */
package com.jalnomex.receiptcatcherevo.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment;
import com.jalnomex.receiptcatcherevo.fragment.View_Receipt_Fragment_ByTypes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the view/edit/delete jobs: test receipts, the receipts tab, list rows, pickers, camera. */
final class ViewTab {
    private ViewTab() {
    }

    /** A saved receipt of the user, added through the stub's AddReceipt; returns its id. */
    static String receipt(String userId, String date, String type, String type2, String category, String vendor, String total) {
        // The other fields are fixed: tax "1.00", tip "0.00", an empty name and note, and an empty
        // receiptID; the reply's response.receiptID is the new id.
        return Backend.post("AddReceipt", "user_id", userId, "name", "", "type", type, "type2", type2, "category", category,
                "vendor", vendor, "total", total, "tax", "1.00", "tip", "0.00", "note", "", "date", date,
                "completesave", "1", "receiptID", "", "grandtotal", "")
                .getAsJsonObject("response").get("receiptID").getAsString();
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; tasks posted with a delay stay queued until
        // the clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home, as the signed-in user's program start. */
    static Home_Activity home() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(Home_Activity.class).setup().get();
    }

    /** Switches Home to the receipts tab by its bottom-bar button. */
    static View_Receipt_Fragment open(Home_Activity home) {
        home.findViewById(R.id.iv_recepit).performClick();
        idle();
        // Gives null if no fragment carries that tag after the tap.
        return (View_Receipt_Fragment) home.getSupportFragmentManager().findFragmentByTag("View_recepit_fragment");
    }

    /** Taps a group row; returns the list of its receipts that opens over the groups. */
    static RecyclerView group(Home_Activity home, RecyclerView groups, String group) {
        row(groups, R.id.name, group).findViewById(R.id.rl_year).performClick();
        idle();
        View_Receipt_Fragment_ByTypes receipts = (View_Receipt_Fragment_ByTypes)
                home.getSupportFragmentManager().findFragmentById(R.id.home_container2);
        // Checks that the opened list belongs to the tapped group, since its field_value argument
        // must equal the row text.
        assertEquals(group, receipts.getArguments().getString("field_value"));
        return receipts.recyclerView;
    }

    /** The text of view textId in each row of the list, after a layout pass. */
    static List<String> rows(RecyclerView list, int textId) {
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at 1080 x 6000 px on every call; rows below that height are not created and not
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), textId));
        }
        return out;
    }

    /** Waits until the list shows exactly these rows. */
    static void assertRows(RecyclerView list, int textId, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // waitFor polls rows() until they match; when it gives up with an AssertionError,
            // assertEquals reads the rows once more so the failure shows both the expected and the
            // actual lists.
            Backend.waitFor("rows " + want, () -> want.equals(rows(list, textId)));
        } catch (AssertionError e) {
            assertEquals(want, rows(list, textId));
        }
    }

    /** The row whose view textId shows text, or null. */
    static View row(RecyclerView list, int textId, String text) {
        int i = rows(list, textId).indexOf(text);
        // The index found in rows() is also a child index, because rows() reads the children in
        // order; text that is not shown gives null.
        return i < 0 ? null : list.getChildAt(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a date field and sets the date (month 1-12) in the picker it opens. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 3 becomes 2 for March.
        picker.updateDate(year, month - 1, day);
        // The positive button hands the date to the field's listener, and idle() then runs
        // whatever main-looper work follows.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The ids of the user's receipts in the recycle bin. */
    static List<String> bin(String userId) {
        List<String> ids = new ArrayList<>();
        JsonObject reply = Backend.post("getDeletedReceipts", "user_id", userId);
        // A reply without "response" gives an empty list.
        if (reply.has("response")) {
            reply.getAsJsonArray("response").forEach(r -> ids.add(r.getAsJsonObject().get("receiptID").getAsString()));
        }
        return ids;
    }

    /**
     * A device with a camera, its permissions granted, and shared storage holding the public
     * directories (FileProvider's external-path root).
     */
    static void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The parent of the public Pictures directory becomes the storage root, so Pictures keeps
        // the same path after the root is set.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /** The camera app: writes a photo of this size to the file behind the capture's output uri (the "pictures" root). */
    static Intent takePhoto(Intent capture, int bytes) throws IOException {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes in the "Receipt Catcher" folder under Pictures, is named after the uri's
        // last segment, and holds only zero bytes.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Receipt Catcher/" + output.getLastPathSegment()).toPath(), new byte[bytes]);
        return capture;
    }
}
