/*
 * Two tests, each with a new signed-in user, open SettingsActivity from the About tab and build
 * every started activity by hand. The first clicks each settings row, picks an option on the page
 * it opens and checks that a fresh page shows the pick ticked. It then checks that Settings shows
 * the choices after a restart. The second changes switches and text fields, checks that they are
 * stored and reappear in a new Settings, and checks that the capture tab shows only the fields the
 * switches leave on.
 */
package com.jalnomex.receiptcatcherevo.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.AcknowledgementActivity;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.SettingsActivity;
import com.jalnomex.receiptcatcherevo.activity.SettingsInsidePageActivity;
import com.jalnomex.receiptcatcherevo.bottomfragments.About_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings from the About tab, its pages, switches, fields and currency symbol. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SessionManager session = MyApplication.getInstance().getSessionManager();

    @Test
    public void eachRowOpensItsPageAndTheChoiceIsStoredAndShown() {
        Backend.signedInUser();
        ActivityController<SettingsActivity> controller = openSettings(AboutTab.open());
        SettingsActivity settings = controller.get();
        // The arrays line up by index: row i opens a page with status i, options[i] is clicked on
        // that page, and ticks[i] is the tick expected to mark the choice.
        int[] rows = {R.id.llPaperSize, R.id.llImageQuality, R.id.llReceiptLayout, R.id.llReceiptColoms, R.id.llSortBy, R.id.llSymbol};
        int[] options = {R.id.pageSize2, R.id.imageQuality3, R.id.orientation1, R.id.columns3, R.id.sortedby2, R.id.symbol3};
        int[] ticks = {R.id.tick2, R.id.tick3, R.id.tick1, R.id.tick3, R.id.tick2, R.id.tick3};
        // Settings is paused and stopped, as when a page covers it, so that restart().resume()
        // later makes it show what the pages stored.
        controller.pause().stop();
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(SettingsInsidePageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(i, page.getIntExtra("status", -1));
            // Each click happens in one page instance and is checked in a second, fresh one, so
            // the tick must come from stored state, not from the first page's views.
            Robolectric.buildActivity(SettingsInsidePageActivity.class, page).setup().get().findViewById(options[i]).performClick();
            View reopened = Robolectric.buildActivity(SettingsInsidePageActivity.class, page).setup().get().findViewById(ticks[i]);
            // Only page 1, image quality, expects its tick to be gone on reopening; every other
            // page must show the tick of the choice.
            assertEquals("page " + i, i == 1 ? View.GONE : View.VISIBLE, reopened.getVisibility());
        }
        // Choosing sortedby2 on the sort page is stored as ASC, and Settings labels it as receipt
        // input order below.
        assertEquals("ASC", session.getPreferences(SessionKeys.RECEIPT_ORDER));
        controller.restart().resume();
        // Traced through the arrays: pageSize2 shows US letter, orientation1 landscape, columns3
        // the number 3, and symbol3 the symbol placed after the amount.
        assertEquals(settings.getString(R.string.us_letter_8_5x11_in), text(settings, R.id.page_size_value));
        assertEquals(settings.getString(R.string.landscape), text(settings, R.id.receipt_orientation));
        assertEquals("3", text(settings, R.id.colum_num));
        assertEquals(settings.getString(R.string.receipt_input_order), text(settings, R.id.sort_by));
        assertEquals(settings.getString(R.string.suffix_0_00), text(settings, R.id.symbol_pos));

        settings.findViewById(R.id.ll_ack).performClick();
        AcknowledgementActivity ack = Robolectric.buildActivity(AcknowledgementActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(settings.getString(R.string.acknowledgement), text(ack, R.id.tv_ack));
    }

    @Test
    public void switchesFieldsAndSymbolAreKeptAndUsed() {
        String userId = Backend.signedInUser();
        // Notes starts on, so one click on each switch turns tax on and notes off, and tip keeps
        // its default off, as the capture tab checks at the end.
        session.setPreferencesBoolean(SessionKeys.SWITCH_NOTES, true);
        Home_Activity home = AboutTab.home();
        ActivityController<SettingsActivity> controller = openSettings(AboutTab.open(home));
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.switch_tax).performClick();
        settings.findViewById(R.id.switch_notes).performClick();
        ((TextView) settings.findViewById(R.id.name)).setText("Ann Lee");
        ((TextView) settings.findViewById(R.id.contact)).setText("555-0199");
        ((TextView) settings.findViewById(R.id.company)).setText("Lee Ltd");
        ((TextView) settings.findViewById(R.id.c_symbol)).setText("\u20ac");
        // Setting the symbol text with no further action must store it in the session and send it
        // to the backend, which the profile read below confirms.
        Backend.waitFor("the symbol saved", () -> session.getPreferences(SessionKeys.CURRENCY_SYMBOL).equals("\u20ac"));
        assertEquals("\u20ac", Backend.post("getUserProfile", "user_id", userId)
                .getAsJsonObject("response").get("user_currency").getAsString());
        // Destroyed so that the next Settings is a fresh instance that must read the values back
        // from storage.
        controller.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, new Intent(home, SettingsActivity.class)).setup().get();
        assertEquals("Ann Lee", text(again, R.id.name));
        assertEquals("555-0199", text(again, R.id.contact));
        assertEquals("Lee Ltd", text(again, R.id.company));
        assertEquals("\u20ac", text(again, R.id.c_symbol));

        // The capture tab is opened on the same Home, so it lays out its fields under the new
        // switch values.
        home.findViewById(R.id.iv_camera).performClick();
        // taxLL exists only once the capture tab's view is in place, so its presence shows that
        // the switch to the tab has finished.
        Backend.waitFor("the capture tab", () -> home.findViewById(R.id.taxLL) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.taxLL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tipLL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.notesLL).getVisibility());
    }

    private static ActivityController<SettingsActivity> openSettings(About_fragment about) {
        about.requireView().findViewById(R.id.ll_settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, Backend.nextStarted(about.requireActivity())).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
