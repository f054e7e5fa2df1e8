/*
 * Walks one receipt through the detail form of a Robolectric-built Home_Activity and checks each
 * step against Backend, the server that both the app and the test read. It seeds a receipt and a
 * nearly full storage plan, goes from the receipts tab into the 2024 group and then into the form,
 * adds gallery and camera photos, saves, and reads the receipt back. It then reopens the receipt,
 * replays the image-viewer intent into a FullImageActivity, and deletes an image after one failed
 * try. Dialog and launch checks read Robolectric's latest-dialog and next-started-activity
 * records, so each check must come directly after the tap that opens it.
 */
package com.jalnomex.receiptcatcherevo.view;

import static com.jalnomex.receiptcatcherevo.view.ViewTab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.FullImageActivity;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.fragment.Year_Add_REceipt_Detail;
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A receipt opens with its fields and images; edits, added photos and image deletes are saved. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailTest {

    @Test
    public void aReceiptShowsItsFieldsAndSavesEditsAndImages() throws Exception {
        // Grants the camera and storage permissions and sets the external-storage root, so the
        // later takePhoto calls can write the file that the capture intent names.
        camera();
        String user = Backend.signedInUser();
        String id = receipt(user, "2024-03-02", "Meal", "Untagged", "Food", "Cafe", "11.20");
        // 1L << 30 is 1,073,741,824 bytes and 15L << 20 is 15,728,640, so 1,058,013,184 bytes
        // count as used and 15,728,640 remain for this user.
        Backend.server().occupy(user, (1L << 30) - (15L << 20)); // another device has used all but 15 MB
        Home_Activity home = home();
        RecyclerView groups = open(home).getBinding().rvReport;
        assertRows(groups, R.id.name, "2024");
        RecyclerView receipts = group(home, groups, "2024");
        assertRows(receipts, R.id.tv_title_recipt, "Cafe");

        // row() gives null for a missing vendor, so the assertRows just above keeps this tap from
        // failing with a NullPointerException.
        row(receipts, R.id.tv_title_recipt, "Cafe").findViewById(R.id.rl_year_receipt).performClick();
        View form = detail(home, "Cafe");
        assertEquals("Meal", text(form, R.id.et_detail_type));
        // The saved type2 "Untagged" shows only as the hint and the field text is empty, yet the
        // save below still stores "Untagged" as type2.
        assertEquals("Untagged", ((TextView) form.findViewById(R.id.et_detail_type2)).getHint().toString());
        assertEquals("", text(form, R.id.et_detail_type2));
        // Traces the seeded values: date "2024-03-02" shows as "02 Mar 2024", total "11.20" as
        // "$11.20", and the tax "1.00" that receipt() always sends as "$1.00".
        assertEquals("02 Mar 2024", text(form, R.id.et_detail_date));
        assertEquals("$11.20", text(form, R.id.et_detail_total_curncy));
        assertEquals("$1.00", text(form, R.id.et_detail_tax));

        // A new vendor; with 15 MB of the plan left, each 16 MB photo is refused and the next small one
        // is kept: a gallery photo, then a camera photo through the crop step, and the other way round.
        ((TextView) form.findViewById(R.id.et_detail_vendor)).setText("Cafe Royal");
        form.findViewById(R.id.add_detail_add_img).performClick();
        // The receipt has no images yet, so the add-image dialog hides its view-images part; the
        // dialog is dismissed before addFromGallery opens a fresh one.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.viewimage_ll).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // 16 << 20 is 16,777,216 bytes, more than the 15,728,640 left, while the 3000- and
        // 2000-byte photos fit.
        addFromGallery(home, form, 16 << 20);
        // assertRefused reads the newest dialog, so it has to come straight after the refused add,
        // before another dialog opens.
        assertRefused();
        addFromCamera(home, form, 3000);
        addFromCamera(home, form, 16 << 20);
        assertRefused();
        addFromGallery(home, form, 2000);

        form.findViewById(R.id.tv_detail_submit).performClick();
        Backend.waitFor("the save", () -> "Receipt updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertRows(receipts, R.id.tv_title_recipt, "Cafe Royal");
        // EditReceipt with this id answers with the stored receipt, so here it serves as a read of
        // what the save wrote.
        JsonObject saved = Backend.post("EditReceipt", "receiptID", id, "user_id", user).getAsJsonObject("response");
        assertEquals("Cafe Royal", saved.get("vendor").getAsString());
        assertEquals("Untagged", saved.get("type2").getAsString());
        // Two images: the 3000- and 2000-byte photos; neither 16 MB photo was stored.
        assertEquals(2, images(id, user).size());

        // Reopened by the swipe's edit button: the thumbnail opens the server images; one is deleted.
        row(receipts, R.id.tv_title_recipt, "Cafe Royal").findViewById(R.id.edit).performClick();
        // idleFor advances the main looper's clock by 300 ms and runs tasks posted with delays up
        // to then, which idle() alone would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        detail(home, "Cafe Royal").findViewById(R.id.iv_my_job_logo).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // When opened from the thumbnail, the dialog hides the camera part and offers only
        // viewing.
        assertEquals(View.GONE, choose.findViewById(R.id.camera_ll).getVisibility());
        choose.findViewById(R.id.viewimage).performClick();
        Intent show = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(images(id, user), show.getStringArrayListExtra("imagelist"));
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, show).setup().get();
        ViewPager pager = full.findViewById(R.id.viewPager);
        // ViewPager builds its pages while measuring, so this pass is what gives the pager a child
        // at index 0 to tap.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Only the next deleteRecieptImage call answers with status 500, so the second tap below
        // reaches the server normally.
        Backend.server().errorNext("deleteRecieptImage", 500); // the first try gets an error status
        pager.getChildAt(0).findViewById(R.id.cancel).performClick();
        Backend.waitFor("the refused image delete", () -> "CHECK YOUR INTERNET CONNECTION".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.cancel).performClick();
        Backend.waitFor("the image delete", () -> pager.getAdapter().getCount() == 1);
        assertEquals(1, images(id, user).size());
        full.onBackPressed();
        // Only the delete that succeeded is reported back in deletedImages: one entry, not two.
        assertEquals(1, shadowOf(full).getResultIntent().getStringArrayListExtra("deletedImages").size());
    }

    /** Adds a photo of this size through the form's add-image dialog, the camera and the crop step. */
    private static void addFromCamera(Home_Activity home, View form, int bytes) throws Exception {
        form.findViewById(R.id.add_detail_add_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // takePhoto writes the photo to the file behind the capture's output uri and returns the
        // same intent, which is then delivered as the finished request.
        Intent camera = takePhoto(shadowOf(home).getNextStartedActivityForResult().intent, bytes);
        // The data intent is null because the photo travels through the output file, not through
        // the result.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // btn_done is found in Home's own view tree once the camera result has been handled; the
        // idle calls around it let the work queued by each step run first.
        home.findViewById(R.id.btn_done).performClick();
        idle();
    }

    /** Adds a photo of this size through the form's add-image dialog and the gallery. */
    private static void addFromGallery(Home_Activity home, View form, int bytes) throws Exception {
        form.findViewById(R.id.add_detail_add_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File photo = File.createTempFile("receipt", ".jpg");
        // The photo is a temp file of that many zero bytes, so 16 << 20 or 2000 sets its size.
        Files.write(photo.toPath(), new byte[bytes]);
        // The gallery result carries the chosen paths as a string list under "data", here a single
        // path.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(List.of(photo.getPath()))));
    }

    /** The last photo was refused: the storage dialog offers a plan. */
    private static void assertRefused() {
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals("Your storage is Low, you must purchase a plan. Proceed to purchase?",
                ((TextView) low.findViewById(R.id.message)).getText().toString());
        low.dismiss();
    }

    /** The detail form once EditReceipt has filled it with this vendor and the storage quota is known. */
    private static View detail(Home_Activity home, String vendor) {
        idle();
        Year_Add_REceipt_Detail detail = (Year_Add_REceipt_Detail)
                home.getSupportFragmentManager().findFragmentByTag("Year_Add_REceipt_Detail");
        // The wait also requires getTotalspacenew() > 0, so the photo steps that follow run with
        // the storage quota already known.
        Backend.waitFor("the receipt", () -> vendor.equals(text(detail.requireView(), R.id.et_detail_vendor))
                && detail.getTotalspacenew() > 0);
        return detail.requireView();
    }

    /** The receipt's image URLs on the backend. */
    static List<String> images(String id, String user) {
        JsonObject receipt = Backend.post("EditReceipt", "receiptID", id, "user_id", user).getAsJsonObject("response");
        List<String> urls = new ArrayList<>();
        // The "image" field holds a JSON array encoded as a string, so it is parsed a second time;
        // the URLs keep their stored order.
        JsonParser.parseString(receipt.get("image").getAsString()).getAsJsonArray().forEach(url -> urls.add(url.getAsString()));
        return urls;
    }
}
