/*
 * End-to-end online capture tests on a Robolectric Home_Activity against Backend. The first test
 * fills the form with a camera photo, a gallery photo, a picked date and typed amounts, then
 * submits. It reads the stored receipt back through the exportreceipt call and checks that the
 * form is cleared. The second test uses Backend.server().occupy to set the free space, so that the
 * client-side size check refuses an image and the server later refuses an upload. Each step waits
 * for the asynchronous result of the one before, so the order of the steps is required.
 */
package com.jalnomex.receiptcatcherevo.capture;

import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.capture;
import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.text;
import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.StoragePlan;
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament;
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Capture a receipt with photos and details while online. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void photosAndDetailsAreSubmittedAndTheFormClears() throws Exception {
        String userId = CaptureScreen.signIn();
        // The tax setting is posted to the server before Home opens; the wait below confirms that
        // the fragment has loaded it, with the percent sign stripped.
        Backend.post("updatesetting", "user_id", userId, "value", "10%");
        Home_Activity home = CaptureScreen.openHome();
        Camera_frament capture = capture(home);
        Backend.waitFor("the tax rate", () -> capture.getTaxrate().equals("10"));

        // a photo: the camera app writes to the offered uri, then the crop step hands it back
        // (on a device the public Pictures folder lies on the external storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        home.findViewById(R.id.iv_set_image).performClick();
        // The click must have started an image-capture intent for a result; its EXTRA_OUTPUT uri
        // is where the photo is expected.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 3000 bytes sets this photo apart from the 2048-byte gallery file, and the length check
        // below relies on that difference.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(new byte[3000]);
        }
        // The intent carries no data, because the camera step writes to the offered uri rather
        // than returning the image.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Idling the main looper lets the result be handled, so that the cropimage fragment is
        // added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag("cropimage").requireView().findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A length of 3000 shows that the first path is the camera photo and that the crop step
        // kept its bytes.
        assertEquals(3000, new File(capture.getImagePathList().get(0)).length());

        // and one from the gallery
        File picked = CaptureScreen.photo("IMG_gallery.jpg");
        // A one-column cursor holding a single row, the picked file's path, so any MediaStore
        // query returns just that image.
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        media.addRow(new Object[]{picked.getPath()});
        // Replaces the MediaStore provider for this test; query always answers with the cursor
        // above, and the other operations do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return media;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Intent galleryIntent = CaptureScreen.openGallery(home);
        // Robolectric does not start the requested activity, so GalleryActivity is built by hand
        // from the intent Home sent.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        ((GridView) gallery.findViewById(R.id.gv_gallery)).performItemClick(null, 0, 0);
        gallery.findViewById(R.id.btn_done).performClick();
        // Hands the gallery's own result code and data back to Home, in the same way the system
        // would.
        shadowOf(home).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(2, capture.getImagePathList().size());

        home.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is used because DatePicker months count from zero.
        picker.updateDate(2024, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15 Mar 2024", text(home, R.id.tv_date));
        type(home, R.id.et_type, "Meals");
        type(home, R.id.et_type2, "Business");
        type(home, R.id.et_category, "Food");
        type(home, R.id.et_vandor, "Cafe Roma");
        type(home, R.id.et_total_currency, "110");
        // The total includes tax: 110 / 1.10 = 100, so the tax is 110 − 100 = 10.
        assertEquals("10", text(home, R.id.et_tax_currency)); // 110 includes 10% tax
        type(home, R.id.et_tip_currncy, "5");
        type(home, R.id.et_note, "Team lunch");
        home.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor("the receipt to be added", () -> "Receipt added successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Receipts are grouped by vendor with no date bounds; the new user has only this receipt,
        // so group 0 is this receipt's group.
        JsonObject group = Backend.post("exportreceipt", "user_id", userId, "field", "vendor", "sdate", "", "edate", "")
                .getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("Cafe Roma", group.get("group").getAsString());
        // Both the camera photo and the gallery photo were uploaded.
        assertEquals(2, group.getAsJsonArray("image").size());
        JsonObject receipt = group.getAsJsonArray("receipt").get(0).getAsJsonObject();
        // All fields are joined into one string, so a single failure shows every mismatching value
        // at once.
        assertEquals("2024-03-15 Meals Business Food 110 10 5 Team lunch", String.join(" ", receipt.get("date").getAsString(),
                receipt.get("type").getAsString(), receipt.get("type2").getAsString(), receipt.get("category").getAsString(),
                receipt.get("total").getAsString(), receipt.get("tax").getAsString(), receipt.get("tip").getAsString(),
                receipt.get("note").getAsString()));

        // The concatenation is empty only if all three fields were cleared.
        assertEquals("", text(home, R.id.et_vandor) + text(home, R.id.et_total_currency) + text(home, R.id.et_note));
        assertTrue(capture.getImagePathList().isEmpty());
    }

    @Test
    public void storageLimits() throws Exception {
        String userId = CaptureScreen.signIn();
        // another device has filled all but 15 MB of the 1 GB
        Backend.server().occupy(userId, (1L << 30) - (15L << 20));
        Home_Activity home = CaptureScreen.openHome();
        File big = CaptureScreen.photo("IMG_big.jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 16 << 20 = 16,777,216 bytes, one MiB more than the room left.
            file.setLength(16L << 20);
        }

        // an image larger than the room left is turned away and a storage plan offered
        CaptureScreen.pickFromGallery(home, big);
        // The image was refused on the device, without any upload.
        assertTrue(capture(home).getImagePathList().isEmpty());
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals("Your storage is Low, you must purchase a plan. Proceed to purchase?", ((TextView) low.findViewById(R.id.message)).getText().toString());
        low.findViewById(R.id.yes).performClick();
        // Answering yes on the low-storage dialog must open the storage plan screen.
        assertEquals(StoragePlan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a small one still fits
        CaptureScreen.pickFromGallery(home, CaptureScreen.photo("IMG_1.jpg"));
        assertEquals(1, capture(home).getImagePathList().size());

        // meanwhile another device fills the rest: the server refuses the upload
        Backend.server().occupy(userId, 15L << 20);
        home.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor("the refusal", () ->
                "Your storage is full. Please upgrade your storage plan".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must also dismiss the upload progress dialog.
        assertFalse(capture(home).getProgressDialog().isShowing());
    }
}
