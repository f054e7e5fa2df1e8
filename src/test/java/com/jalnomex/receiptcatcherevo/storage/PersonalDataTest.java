/*
 * Seeds a user with a given plan and used space, opens the personal data screen and waits for
 * getReceiptSize to fill in its figures before reading them. The first test follows an accepted
 * downgrade through to the reload that shows the 1 GB plan. The second shows the downgrade refused
 * whenever more than 1 GB is in use, whatever the free space, with the backend limit left as it
 * was.
 */
package com.jalnomex.receiptcatcherevo.storage;

import static com.jalnomex.receiptcatcherevo.storage.Steps.GB;
import static com.jalnomex.receiptcatcherevo.storage.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.PieChart;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.PersonalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About → personal data shows the storage figures and downgrades to 1 GB where the code allows it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Test
    public void storageFiguresAndDowngradeTo1Gb() {
        Steps.user(2, GB / 2); // the 3 GB plan, 0.5 GB used
        PersonalData screen = Steps.openPersonalData().get();
        Backend.waitFor("getReceiptSize", () -> text(screen, R.id.total_space).equals("Total Space: 3.00 GB"));
        assertEquals("Already Used: 0.50 GB", text(screen, R.id.already_used));
        assertEquals("Available Space: 2.50 GB", text(screen, R.id.available_space));
        // 0.5 of 3 GB is 16.67% used. The stats bar shows the free share, 2.5/3 = 83.33 rounded to
        // 83, and the background bar shows the used share rounded to 17.
        assertEquals("16.67%", text(screen, R.id.consumed));
        assertEquals(83, ((ProgressBar) screen.findViewById(R.id.stats_progressbar)).getProgress());
        assertEquals(17, ((ProgressBar) screen.findViewById(R.id.background_progressbar)).getProgress());
        PieChart chart = screen.findViewById(R.id.chart);
        // The pie holds the free space first (2.5) and the used space second (0.5).
        assertEquals(2.5f, chart.getData().getDataSet().getValues().get(0).getValue(), 0.001);
        assertEquals(0.5f, chart.getData().getDataSet().getValues().get(1).getValue(), 0.001);
        // store_id is static and here equals the plan index given to Steps.user. After the
        // downgrade it reads 0.
        assertEquals(2, PersonalData.store_id);

        screen.findViewById(R.id.downgrade).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to downgrade your plan to 1 GB?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.waitFor("the reload after downgradeTo1GbPlan", () -> text(screen, R.id.total_space).equals("Total Space: 1.00 GB"));
        // The same 0.5 GB of use is shown in megabytes once the total is 1 GB: 0.5 × 1024 = 512.00
        // MB, leaving 512.00 MB free.
        assertEquals("Already Used: 512.00 MB", text(screen, R.id.already_used));
        assertEquals("Available Space: 512.00 MB", text(screen, R.id.available_space));
        assertEquals(View.GONE, screen.findViewById(R.id.downgrade).getVisibility());
        assertEquals(0, PersonalData.store_id);
    }

    @Test
    public void downgradeRefusedWhenMoreThan1GbIsUsed() {
        Steps.user(1, 3 * GB / 2); // the 2 GB plan, 1.5 GB used
        PersonalData screen = Steps.openPersonalData().get();
        Backend.waitFor("getReceiptSize", () -> text(screen, R.id.total_space).equals("Total Space: 2.00 GB"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downgrade).getVisibility());

        screen.findViewById(R.id.downgrade).performClick();
        // 1.5 GB in use is more than 1 GB, so the click gives a toast and no confirmation.
        assertEquals("Not allow to downgrade your plan to 1 Gb", ShadowToast.getTextOfLatestToast());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog(); // at most a progress dialog of the reloads
        assertFalse("no confirmation", String.valueOf(shadowOf(latest).getMessage()).startsWith("Are you sure"));
        // The backend still reports the 2 GB limit, so the plan was not lowered.
        assertEquals("2.00", Backend.post("getReceiptSize", "user_id", Steps.userId).get("userStorageLimitInGb").getAsString());

        // Although 3 GB would be free here, 2 GB in use is still more than 1 GB, and the downgrade
        // is refused again.
        Steps.user(4, 2 * GB); // the 5 GB plan, 2 GB used and 3 GB free
        PersonalData big = Steps.openPersonalData().get();
        Backend.waitFor("getReceiptSize", () -> text(big, R.id.total_space).equals("Total Space: 5.00 GB"));
        int toasts = ShadowToast.shownToastCount();
        big.findViewById(R.id.downgrade).performClick();
        // Counting toasts shows that this click produced exactly one, rather than a toast left
        // over from the previous screen.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Not allow to downgrade your plan to 1 Gb", ShadowToast.getTextOfLatestToast());
        assertEquals("5.00", Backend.post("getReceiptSize", "user_id", Steps.userId).get("userStorageLimitInGb").getAsString());
    }
}
