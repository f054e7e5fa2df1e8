/*
 * Drives the About tab's tax rate dialog under Robolectric and checks both what the dialog refuses
 * on the device and what the server stores. Each test signs a user in and opens About. It waits
 * until the tv_rate label shows the stored rate, then opens the dialog through openDialog and
 * edits the rate_value field. Saved rates are read back with a direct globalsetting post, so every
 * check compares the label with the server's stored tax string. The device rule from Backend wraps
 * every test in this class.
 */
package com.jalnomex.receiptcatcherevo.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.About_fragment;
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tax rate dialog of the About tab. */
@RunWith(RobolectricTestRunner.class)
public class TaxRateTest {
    /**
     * JUnit applies a rule only through a public field, and it runs around each test here.
     */
    @Rule
    public final ExternalResource device = Backend.restoreDeviceTimeZone();

    @Test
    public void rateOver100IsRefusedAValidOneIsSavedShownAndUsedByCapture() {
        // The returned id is the user_id used later to read the saved rate straight from the
        // server.
        String userId = Backend.signedInUser();
        Home_Activity home = AboutTab.home();
        About_fragment about = AboutTab.open(home);
        TextView shown = about.requireView().findViewById(R.id.tv_rate);
        // The label fills in asynchronously, so the test polls until it shows this user's expected
        // starting rate of 0%.
        Backend.waitFor("the stored rate", () -> shown.getText().toString().equals("0%"));

        AlertDialog dialog = openDialog(about);
        EditText rate = dialog.findViewById(R.id.rate_value);
        assertEquals("0", rate.getText().toString());
        // The rate is checked while typing, not on submit: 150 raises the toast at once and the
        // field is put back to the previous value 0, as the next two asserts show.
        rate.setText("150");
        assertEquals("Tax % should be between 1 to 100", ShadowToast.getTextOfLatestToast());
        assertEquals("0", rate.getText().toString());
        // A three-decimal input is accepted; the shown and stored value becomes 7.46, i.e. rounded
        // to two places with % appended.
        rate.setText("7.456");
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor("the saved rate", () -> shown.getText().toString().equals("7.46%"));
        // The server keeps the rate with its % sign, the same text the label shows.
        assertEquals("7.46%", Backend.post("globalsetting", "user_id", userId)
                .getAsJsonObject("response").get("tax").getAsString());

        // The capture fragment is attached asynchronously, so it is looked up by tag inside the
        // wait loop, together with its rate.
        home.findViewById(R.id.iv_camera).performClick();
        // A one-element array lets the lambda hand the found fragment out, since a lambda can only
        // capture effectively final locals.
        Camera_frament[] capture = new Camera_frament[1];
        Backend.waitFor("capture with the rate", () -> (capture[0] = (Camera_frament) home.getSupportFragmentManager()
                .findFragmentByTag("Camera_frament")) != null && capture[0].getTaxrate().equals("7.46"));
        ((EditText) capture[0].requireView().findViewById(R.id.et_total_currency)).setText("107.46");
        // With a total of 107.46 at 7.46%, the tax is 107.46 - 107.46 / 1.0746 = 107.46 - 100 =
        // 7.46, which the tax field must show.
        assertEquals("7.46", ((EditText) capture[0].requireView().findViewById(R.id.et_tax_currency)).getText().toString());
    }

    @Test
    public void submitChecksEmptyAndDot() {
        // The rate is set on the server before the tab opens, so the dialog starts from 12.
        Backend.post("updatesetting", "user_id", Backend.signedInUser(), "value", "12%");
        About_fragment about = AboutTab.open();
        TextView shown = about.requireView().findViewById(R.id.tv_rate);
        Backend.waitFor("the stored rate", () -> shown.getText().toString().equals("12%"));
        AlertDialog dialog = openDialog(about);
        EditText rate = dialog.findViewById(R.id.rate_value);

        // An empty rate is reported as an error on the field itself, not as a toast.
        rate.setText("");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("Enter Rate", rate.getError());
        // A lone dot passes the empty check but is no number, so it is refused with a toast
        // instead.
        rate.setText(".");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("Enter a valid input", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void over100AfterTheTabReloadedPutsBackTheNumber() {
        String userId = Backend.signedInUser();
        Backend.post("updatesetting", "user_id", userId, "value", "12%");
        // The controller is kept, not just the activity, so the test can pause and resume Home
        // later.
        ActivityController<Home_Activity> home = Robolectric.buildActivity(Home_Activity.class).setup();
        About_fragment about = AboutTab.open(home.get());
        TextView shown = about.requireView().findViewById(R.id.tv_rate);
        Backend.waitFor("the stored rate", () -> shown.getText().toString().equals("12%"));
        AlertDialog dialog = openDialog(about);
        home.pause().resume(); // the user leaves the app and comes back: the tab reloads its settings
        // Lets the reload's settings request finish before the field is edited.
        Backend.networkIdle();
        EditText rate = dialog.findViewById(R.id.rate_value);
        rate.setText("150");
        // After the reload, the refused 150 is replaced by the rate the tab reloaded, 12, not by
        // an empty field or 0.
        assertEquals("12", rate.getText().toString());
        // Submitting the put-back value leaves the stored rate at 12%.
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.networkIdle();
        assertEquals("12%", Backend.post("globalsetting", "user_id", userId)
                .getAsJsonObject("response").get("tax").getAsString());
    }

    /**
     * The German locale writes decimals with a comma, yet 7.456 must still reach the server as
     * 7.46% with a dot.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aCommaLocaleSendsTheRateWithADot() {
        String userId = Backend.signedInUser();
        About_fragment about = AboutTab.open();
        AlertDialog dialog = openDialog(about);
        ((EditText) dialog.findViewById(R.id.rate_value)).setText("7.456");
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.networkIdle();
        assertEquals("7.46%", Backend.post("globalsetting", "user_id", userId)
                .getAsJsonObject("response").get("tax").getAsString());
    }

    /**
     * Callers rely on the row click showing the dialog at once, because the dialog is read right
     * after as Robolectric's latest one.
     */
    private static AlertDialog openDialog(About_fragment about) {
        about.requireView().findViewById(R.id.ll_about_rate).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
