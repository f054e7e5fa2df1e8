/*
 * Each test signs a new user in on the stub backend, opens Home on its About tab through AboutTab
 * and clicks one row. It then checks the intent the fragment starts rather than any other app's
 * screen. The manual test also follows the PDF screen through the storage permission prompt, first
 * refused and then granted, and reads the downloaded file from this test's external storage. The
 * device rule puts back the time zone, locale and country that the contact test changes.
 */
package com.jalnomex.receiptcatcherevo.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.PdfViewActivity;
import com.jalnomex.receiptcatcherevo.bottomfragments.About_fragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The About text and user manual, contact support, rate the app and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AboutLinksTest {
    @Rule
    public final ExternalResource device = Backend.restoreDeviceTimeZone();

    /**
     * Links are built from base_url, so the expected URLs follow whatever that resource holds.
     */
    private final String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);

    @Test
    public void aboutTextShownAndManualSavedFromTheBackend() throws IOException {
        Backend.signedInUser();
        About_fragment about = AboutTab.open();
        TextView text = about.requireView().findViewById(R.id.about_text);
        // Waits for the text to arrive, and compares only its start.
        Backend.waitFor("the about text", () -> text.getText().toString().startsWith("Receipt Catcher keeps your receipts"));

        about.requireView().findViewById(R.id.ll_manual).performClick();
        // The click records PdfViewActivity with the manual's URL. Robolectric does not run the
        // activity itself, so it is built by hand on the next line.
        Intent open = shadowOf(about.requireActivity()).getNextStartedActivity();
        String manual = base + "pages/user_manual.pdf";
        assertEquals(manual, open.getStringExtra("pdfurl"));
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, open).setup().get();
        // The web view loads a viewer page whose url parameter is the encoded manual address, so
        // only the end of the loaded URL is compared.
        assertTrue(shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&url=" + Uri.encode(manual)));

        pdf.findViewById(R.id.downlaod).performClick();
        shadowOf(pdf).getNextStartedActivity(); // the system's permission prompt
        ShadowActivity.PermissionsRequest asked = shadowOf(pdf).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The result is delivered by hand, because Robolectric does not answer permission requests
        // itself.
        pdf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        // The same request code is answered again, now granted. The activity must then open the
        // manual's URL and save the file.
        pdf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(manual, Backend.nextStarted(pdf).getDataString());
        assertEquals("Download Successfully", ShadowToast.getTextOfLatestToast());
        // The file must land in Download/ of this test's external storage and start with the PDF
        // magic bytes, so an error page served in its place fails here.
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/User_Manual_New.pdf").toPath());
        assertEquals("%PDF", new String(Arrays.copyOf(saved, 4), StandardCharsets.US_ASCII));
    }

    @Test
    public void contactSupportMailCarriesTheDiagnostics() {
        Backend.signedInUser();
        SessionManager session = MyApplication.getInstance().getSessionManager();
        // These session values must reappear in the mail body checked at the end.
        session.setPreferences(SessionKeys.NAME, "Ann Lee");
        session.setPreferences(SessionKeys.CONTACT, "555-0199");
        session.setPreferences(SessionKeys.COMPANY_NAME, "Lee Ltd");
        About_fragment about = AboutTab.open();
        // in the machine's own time zone, which the app's zone table may lack
        about.requireView().findViewById(R.id.ll_contactus).performClick();
        // The first two cases check only that a chooser still starts while the zone or the phone
        // gives no region.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about.requireActivity()).getNextStartedActivity().getAction());

        // a CDMA phone without a SIM country or home operator
        shadowOf(about.requireActivity().getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        about.requireView().findViewById(R.id.ll_contactus).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about.requireActivity()).getNextStartedActivity().getAction());

        // a listed zone gives the region and its currency
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        about.requireView().findViewById(R.id.ll_contactus).performClick();
        Intent chooser = shadowOf(about.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body lists one field per line as name = value, and the checks match exact
        // substrings, so any change in order or spacing fails them.
        assertTrue(body, body.contains("Region Code: US\nRegion: United States\n"));
        assertTrue(body, body.contains("userCompany = Lee Ltd\nuserCurrencySymbol = $\nuserName = Ann Lee\nuserPhone = 555-0199\n"));
    }

    @Test
    public void rateOpensTheStoreAndPrivacyTheBackendsPage() {
        Backend.signedInUser();
        About_fragment about = AboutTab.open();
        // Both store links end in this path, so one string covers both checks.
        String store = "details?id=com.example.receiptcatcherevo";

        about.requireView().findViewById(R.id.ll_rate_review).performClick();
        // By default Robolectric starts any intent without looking for a handler, so the market
        // link is taken even with no store app installed.
        assertEquals("market://" + store, shadowOf(about.requireActivity()).getNextStartedActivity().getDataString());

        about.requireView().findViewById(R.id.ll_privacy_policy).performClick();
        Intent privacy = shadowOf(about.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(base + "pages/privacy_policy", privacy.getDataString());

        // Without a store app the Play web page opens instead.
        String web = "https://play.google.com/store/apps/" + store;
        // A browser is registered for the web link only. Once handlers are checked, the market
        // intent has none, and the app must fall back to the web link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With this on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.requireView().findViewById(R.id.ll_rate_review).performClick();
        assertEquals(web, shadowOf(about.requireActivity()).getNextStartedActivity().getDataString());
    }
}
