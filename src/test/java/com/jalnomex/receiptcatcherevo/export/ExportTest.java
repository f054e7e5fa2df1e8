/*
 * Tests the Export tab of Home_Activity: PDF and CSV exports of a year group and of vendors from
 * the advanced filter, the storage-permission gate on CSV, a trial-expiry gate and the PDF logo
 * screen. setUp creates a fresh user with three receipts, two in one year and one in the year
 * before, and openExportTab then builds Home and fills the fields home and export. PDFs are
 * checked by downloading the linked file and extracting its first page's text. CSVs are read from
 * ReceiptCatcherDocs/Download under external storage, and shared copies are checked through the
 * app's FileProvider. Helpers that use home or export must run after openExportTab.
 */
package com.jalnomex.receiptcatcherevo.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.Advance_filter_list_activity;
import com.jalnomex.receiptcatcherevo.activity.EditLogo;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.ImagePickerActivity;
import com.jalnomex.receiptcatcherevo.activity.MebershipPlan;
import com.jalnomex.receiptcatcherevo.bottomfragments.Export_fragment;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Export tab's PDF and CSV exports of a group and of an advanced-filter vendor, and the PDF logo. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * The unique sign-up email of this test's user; backdateSignup needs it to change the sign-up
     * time.
     */
    private String email;
    private String userId;
    /**
     * Built fresh by openExportTab in each test.
     */
    private Home_Activity home;
    /**
     * The Export tab fragment; its lists, filter dialog and logo button are used directly.
     */
    private Export_fragment export;

    @Before
    public void setUp() throws Exception {
        email = Backend.uniqueEmail();
        userId = Backend.newUser(email, "secret1");
        // The user id is stored before any receipt is posted, because receipt() reads it back from
        // the session.
        MyApplication.getInstance().getSessionManager().setPreferences(SessionKeys.USER_ID, userId);
        receipt("2024-03-02", "Cafe", "11.20");
        receipt("2024-03-10", "Hotel", "80.00");
        receipt("2023-05-01", "Taxi", "25.50");
    }

    @Test
    public void exportAYearAsPdfAndCsv() throws Exception {
        grantStorage();
        openExportTab();
        // One row per year, newest first.
        assertEquals(List.of("2024", "2023"), rowNames(list()));

        // The started intent wraps the real viewer intent in EXTRA_INTENT.
        Intent view = action(row(list(), "2024"), R.id.tv_view_pdf);
        Intent pdf = view.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The PDF is fetched from its URL, and only its text is compared.
        String text = pdfText(pdf.getData().toString());
        // The extracted text is the assertion message, so a failure shows what the PDF contains.
        assertTrue(text, text.contains("Cafe") && text.contains("Hotel") && !text.contains("Taxi"));

        Intent share = action(row(list(), "2024"), R.id.tv_share_pdf).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The link in the share text must lead to the same PDF.
        assertEquals(text, pdfText(linkIn(share)));

        Intent excel = action(row(list(), "2024"), R.id.tv_view_csv);
        assertEquals("https://play.google.com/store/apps/details?id=com.microsoft.office.excel", excel.getDataString());
        // The view action writes a CSV named after the group to the app's download folder.
        List<String> rows = csvRows(new File(Environment.getExternalStorageDirectory(), "ReceiptCatcherDocs/Download/2024.csv"));
        // Rows are newest first and have an empty trailing Notes column; tax and tip appear as
        // posted.
        assertEquals(List.of("Date,Type,Type2,Category,Vendor,Tip,Tax,Total,Notes",
                "2024-03-10,Meal,Untagged,Food,Hotel,0.00,1.20,80.00,", "2024-03-02,Meal,Untagged,Food,Cafe,0.00,1.20,11.20,"), rows);

        Intent csv = action(row(list(), "2024"), R.id.tv_share_csv).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared CSV must be the file written by the view action above, checked through the
        // provider.
        assertEquals(rows, csvRows(shared(csv.getParcelableExtra(Intent.EXTRA_STREAM), "2024.csv")));

        // The combined share sends the CSV as a stream and the PDF as a link in the text.
        Intent both = action(row(list(), "2024"), R.id.tv_share_pdf_csv).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(rows, csvRows(shared(both.getParcelableExtra(Intent.EXTRA_STREAM), "2024.csv")));
        assertEquals(text, pdfText(linkIn(both)));
    }

    @Test
    public void afterTheTrialTheAdvancedFilterExportLeadsToMembership() {
        // Moves the sign-up eight days back, to test the export after the trial.
        Backend.server().backdateSignup(email, 8);
        grantStorage();
        openExportTab();
        // Month index 2 with days 1 to 31: DatePicker months count from zero, so this is the whole
        // third month.
        Advance_filter_list_activity filtered = filterList(new int[]{2024, 2, 1}, new int[]{2024, 2, 31});
        row(filtered.recyclerView, "Cafe").performClick();
        // Accepting the dialog must lead to the membership plan screen and not to an export.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(MebershipPlan.class.getName(), Backend.nextStarted(filtered).getComponent().getClassName());
    }

    @Test
    public void csvWaitsForTheStoragePermission() throws Exception {
        openExportTab();
        row(list(), "2023").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_csv).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "ReceiptCatcherDocs/Download/2023.csv");
        assertFalse(file.exists());
        // Without the permission nothing is written, and WRITE_EXTERNAL_STORAGE is requested.
        assertTrue(List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        grantStorage();
        // After the grant, the same action writes the file.
        action(row(list(), "2023"), R.id.tv_view_csv);
        assertEquals("2023-05-01,Meal,Untagged,Food,Taxi,0.00,1.20,25.50,", csvRows(file).get(1));
    }

    @Test
    public void exportAVendorFromTheAdvancedFilter() throws Exception {
        grantStorage();
        openExportTab();
        Advance_filter_list_activity filtered = filterList(new int[]{2024, 2, 1}, new int[]{2024, 2, 31});
        // The filter passes its start date on as a day-first string of year, month and day.
        assertEquals("2024-03-01", filtered.getStr_start_date());
        // Only the two receipts that fall inside the range are listed.
        assertEquals(List.of("Cafe", "Hotel"), rowNames(filtered.recyclerView));

        // The export sheet belongs to the filter activity, so what starts is read from that
        // activity.
        Intent pdf = exportFrom(filtered, row(filtered.recyclerView, "Hotel"), R.id.tv_view_pdf);
        String text = pdfText(pdf.getDataString());
        assertTrue(text, text.contains("Hotel") && !text.contains("Cafe"));

        Intent open = exportFrom(filtered, row(filtered.recyclerView, "Hotel"), R.id.tv_view_csv);
        // The CSV holds only the tapped vendor's receipt.
        assertEquals(List.of("Date,Type,Type2,Category,Vendor,Tip,Tax,Total,Notes", "2024-03-10,Meal,Untagged,Food,Hotel,0.00,1.20,80.00,"),
                csvRows(shared(open.getData(), "Hotel.csv")));

        // The export-all button opens the same sheet for every vendor in the range.
        Intent both = exportFrom(filtered, filtered.findViewById(R.id.export_data_all), R.id.tv_share_pdf_csv).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("2024-03-02,Meal,Untagged,Food,Cafe,0.00,1.20,11.20,", csvRows(shared(both.getParcelableExtra(Intent.EXTRA_STREAM), ".csv")).get(1));
        String all = pdfText(linkIn(both));
        assertTrue(all, all.contains("Hotel") && all.contains("Cafe"));
    }

    @Test
    public void advancedFilterCsvWithoutCameraAccessAndWithNoRows() throws Exception {
        // Storage access is granted without camera access, which is the case this test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openExportTab();
        // Camera access denied: a vendor's CSV is written and opened, readable by the viewer app.
        Advance_filter_list_activity filtered = filterList(new int[]{2024, 2, 1}, new int[]{2024, 2, 31});
        Intent open = exportFrom(filtered, row(filtered.recyclerView, "Cafe"), R.id.tv_view_csv);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer can read the content URI only with this grant flag.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("2024-03-02,Meal,Untagged,Food,Cafe,0.00,1.20,11.20,", csvRows(shared(open.getData(), "Cafe.csv")).get(1));

        // A filter that matches nothing: the CSV actions of "export all" open and share nothing.
        Advance_filter_list_activity empty = openFilterList(new int[]{2022, 0, 1}, new int[]{2022, 0, 31});
        Backend.waitFor("no data", () -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        for (int button : new int[]{R.id.tv_view_csv, R.id.tv_share_csv}) {
            empty.findViewById(R.id.export_data_all).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            // With no rows, neither CSV action starts anything.
            assertNull(shadowOf(empty).getNextStartedActivity());
        }
    }

    @Test
    public void pickSaveShowAndDeleteThePdfLogo() throws Exception {
        grantStorage();
        openExportTab();
        EditLogo logo = editLogo();
        logo.findViewById(R.id.camera).performClick();
        // Item 1 of the source chooser must start ImagePickerActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Backend.nextStarted(logo);
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        // A real 300 by 200 PNG is written with ImageIO, so the app has a decodable picture to
        // compress.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        File png = File.createTempFile("logo", ".png");
        ImageIO.write(image, "png", png);
        // The picker's own outgoing intent is answered with the file's URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(logo).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The compressed copy is written asynchronously; an empty path means it is not ready yet.
        Backend.waitFor("the compressed picture", () -> !logo.getImagePath().isEmpty());
        byte[] picked = Files.readAllBytes(new File(logo.getImagePath()).toPath());

        logo.findViewById(R.id.done).performClick();
        Backend.waitFor("saveLogo", () -> "Logo uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        String url = Backend.post("getLogo", "user_id", userId).getAsJsonObject("data").get("logo").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            // The server must return exactly the bytes of the compressed file.
            assertArrayEquals(picked, in.readAllBytes());
        }
        EditLogo again = editLogo();
        // A fresh EditLogo has to load the saved logo from the server.
        Backend.waitFor("the saved logo shown", () -> ((ImageView) again.findViewById(R.id.logo)).getDrawable() != null);

        again.findViewById(R.id.delete).performClick();
        Backend.waitFor("the delete", () -> "Logo deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, the server reports an empty logo.
        assertEquals("", Backend.post("getLogo", "user_id", userId).getAsJsonObject("data").get("logo").getAsString());

        again.findViewById(R.id.switch_logo).performClick();
        // "1" means the logo is on and "2" means it is off.
        assertEquals("1", MyApplication.getInstance().getSessionManager().getPreferences(SessionKeys.APPEND_LOGO));
        // A newly opened screen reads the switch state back from the session.
        assertTrue(((CompoundButton) editLogo().findViewById(R.id.switch_logo)).isChecked());
        again.findViewById(R.id.switch_logo).performClick();
        assertEquals("2", MyApplication.getInstance().getSessionManager().getPreferences(SessionKeys.APPEND_LOGO));
    }

    // ---------------------------------------------------------------- helpers

    private static void receipt(String date, String vendor, String total) {
        // The full set of AddReceipt fields is sent, most of them blank; tax and tip are fixed, so
        // the CSV expectations can state them.
        Backend.post("AddReceipt", "user_id", MyApplication.getInstance().getSessionManager().getPreferences(SessionKeys.USER_ID),
                "name", "", "type", "Meal", "type2", "Untagged", "category", "Food", "vendor", vendor, "total", total,
                "tax", "1.20", "tip", "0.00", "note", "", "date", date, "completesave", "1", "receiptID", "", "grandtotal", "",
                "suggestionType", "", "suggestionType2", "", "suggestionCategory", "", "suggestionVendor", "");
    }

    private static void grantStorage() {
        // Camera and both storage permissions are granted; csvWaitsForTheStoragePermission and
        // advancedFilterCsvWithoutCameraAccessAndWithNoRows skip this call on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void openExportTab() {
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.iv_Export).performClick();
        // Idling the looper commits the fragment change before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        export = (Export_fragment) home.getSupportFragmentManager().findFragmentByTag("Export_fragment");
        // Both the year groups and the filter values must be loaded, because the filter dialog
        // uses them.
        Backend.waitFor("the groups and filter values", () -> export.adapter.getItemCount() > 0 && !export.getVendor_list().isEmpty());
    }

    private RecyclerView list() {
        return export.recyclerView;
    }

    private static List<String> rowNames(RecyclerView rv) {
        // Waits until the adapter exists and has items before the list is read.
        Backend.waitFor("the rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // A short idle lets the layout pass create the row views; only attached children are read,
        // so their index matches the position only while the list stays unscrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView rv, String name) {
        // Finds the row by its text; the assertion names the missing value instead of throwing an
        // index error.
        int i = rowNames(rv).indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        // The rl_year view is the one that takes the click which opens the export sheet.
        return rv.getChildAt(i).findViewById(R.id.rl_year);
    }

    /** Taps a row, then a button of its export sheet; returns what the app starts. */
    private Intent action(View row, int button) {
        return exportFrom(home, row, button);
    }

    private static Intent exportFrom(Activity activity, View row, int button) {
        row.performClick();
        // The sheet is the latest dialog shown, so the row click must come right before this
        // lookup.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return Backend.nextStarted(activity);
    }

    private Advance_filter_list_activity filterList(int[] from, int[] to) {
        Advance_filter_list_activity filtered = openFilterList(from, to);
        // Waits for rows, so filters that match nothing must use openFilterList instead.
        rowNames(filtered.recyclerView);
        return filtered;
    }

    private Advance_filter_list_activity openFilterList(int[] from, int[] to) {
        export.filter.performClick();
        pickDate(export.start_date_filter, from);
        pickDate(export.end_date_filter, to);
        // Submitting starts the filter activity, which is then built from the intent Home sent.
        export.dialogView.findViewById(R.id.tv_filter_submit).performClick();
        Intent next = Backend.nextStarted(home);
        return Robolectric.buildActivity(Advance_filter_list_activity.class, next).setup().get();
    }

    private static void pickDate(TextView field, int[] ymd) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as the arrays passed in expect.
        picker.updateDate(ymd[0], ymd[1], ymd[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditLogo editLogo() {
        export.getEditLogo().performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditLogo.class.getName(), next.getComponent().getClassName());
        EditLogo logo = Robolectric.buildActivity(EditLogo.class, next).setup().get();
        // Lets the screen's first asynchronous work run before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return logo;
    }

    private static String pdfText(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Checks the content type first, so that an error page is never parsed as a PDF.
        assertEquals("application/pdf", c.getContentType());
        PdfReader reader = new PdfReader(c.getInputStream());
        // Only page 1 is read, which holds every receipt of these small exports.
        return new PdfTextExtractor(reader).getTextFromPage(1);
    }

    /** The PDF link in a share text. */
    private static String linkIn(Intent send) {
        // (?s) lets the pattern cross line breaks; the lazy prefix keeps the first "http" run up
        // to whitespace, and text with no link comes back unchanged.
        return send.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*?(http\\S+).*", "$1");
    }

    /** The export file behind a content URI of the app's FileProvider, which must resolve it by name and size. */
    private static File shared(Uri uri, String name) {
        // The URI must come from the app's FileProvider authority.
        assertEquals("com.jalnomex.receiptcatcherevo.provider", uri.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), "ReceiptCatcherDocs/Download/" + name);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The provider must report the file's name and its exact size on disk.
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        return file;
    }

    private static List<String> csvRows(File file) throws Exception {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            // Blank lines, such as a trailing one, are dropped so the rows can be compared as
            // whole lists.
            if (!line.isEmpty()) rows.add(line);
        }
        return rows;
    }
}
