/*
 * Walks from personal data into the plan list and buys storage. It checks the refused and the
 * approved billing paths, the disabled owned plan, and the refusal of a plan smaller than the
 * space already used. Each test makes its user with Steps.user, reaches the plan screen through
 * openPlans, taps a row's proceed button, and checks the toast, whether the screen finishes, and
 * the limit the server reports.
 */
package com.jalnomex.receiptcatcherevo.storage;

import static com.jalnomex.receiptcatcherevo.storage.Steps.GB;
import static com.jalnomex.receiptcatcherevo.storage.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.PersonalData;
import com.jalnomex.receiptcatcherevo.activity.StoragePlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Personal data → upgrade → a storage plan bought through (stand-in) Play billing. */
@RunWith(RobolectricTestRunner.class)
public class StoragePlanTest {

    /**
     * The wait requires four adapter rows and four SKUs, so that a later tap on proceed never
     * races either of the two loads.
     */
    private static StoragePlan openPlans(PersonalData personal) {
        personal.findViewById(R.id.upgrade).performClick();
        StoragePlan plans = Robolectric.buildActivity(StoragePlan.class, Backend.nextStarted(personal)).setup().get();
        RecyclerView list = plans.findViewById(R.id.stroge_recycler_view);
        Backend.waitFor("getStoragePlanList and the store's SKUs", () ->
                list.getAdapter().getItemCount() == 4 && plans.getSkuList().size() == 4);
        return plans;
    }

    private static String limit() {
        // Reads the limit straight from the server as a string, for example "1.00" for the free
        // plan, so the check does not depend on any screen's state.
        return Backend.post("getReceiptSize", "user_id", Steps.userId).get("userStorageLimitInGb").getAsString();
    }

    @Test
    public void unpaidBuysNothingPaidPlanRaisesTheLimit() {
        // Plan 0 is the free plan, so the limit starts at "1.00".
        Steps.user(0, 0);
        ActivityController<PersonalData> personal = Steps.openPersonalData();
        StoragePlan plans = openPlans(personal.get());
        View twoGb = Steps.row(plans.findViewById(R.id.stroge_recycler_view), 0);
        assertEquals("2 GB", text(twoGb, R.id.title));

        twoGb.findViewById(R.id.proceed).performClick();
        // No purchase has been approved yet, so billing refuses; the limit must stay "1.00" and
        // the plan screen must stay open.
        Backend.waitFor("the billing answer", () -> "Try Purchasing Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.00", limit());
        assertFalse(plans.isFinishing());

        // Only the next purchase is approved, which is why the second tap on the same row
        // succeeds.
        BillingClient.approveNextPurchaseForTest();
        twoGb.findViewById(R.id.proceed).performClick();
        Backend.waitFor("purchaseStoragePlan", plans::isFinishing);
        assertEquals("Storage plan purchased successfully", ShadowToast.getTextOfLatestToast());
        // Row 0, the 2 GB plan, is bought; the static store_id reads 1 afterwards.
        assertEquals(1, PersonalData.store_id);
        assertEquals("2.00", limit());

        // Pausing and resuming makes personal data load again, and the wait below watches the text
        // until it shows the new 2.00 GB total.
        personal.pause().resume(); // back on personal data
        Backend.waitFor("the reload", () -> text(personal.get(), R.id.total_space).equals("Total Space: 2.00 GB"));
        // The downgrade button shows only once a paid plan is owned.
        assertEquals(View.VISIBLE, personal.get().findViewById(R.id.downgrade).getVisibility());
    }

    @Test
    public void ownedPlanDisabledAndPlanBelowUsedSpaceRefused() {
        // 5 * GB / 2 = 2684354560 bytes, so the 2 GB plan in row 0 is smaller than the space
        // already used.
        Steps.user(2, 5 * GB / 2); // the 3 GB plan (id 2), 2.5 GB used
        StoragePlan plans = openPlans(Steps.openPersonalData().get());
        RecyclerView list = plans.findViewById(R.id.stroge_recycler_view);
        // Row 1 is the owned 3 GB plan; its proceed button shows the "Purchased" hint and is
        // disabled.
        View owned = Steps.row(list, 1).findViewById(R.id.proceed);
        assertEquals("Purchased", ((TextView) owned).getHint().toString());
        assertFalse(owned.isEnabled());

        Steps.row(list, 0).findViewById(R.id.proceed).performClick(); // 2 GB < 2.5 GB used
        // The toast is checked right after the click with no wait, so the refusal must happen
        // during the click itself, before any server call returns.
        assertEquals("You can't purchase a plan because used space is more then purcahse plan", ShadowToast.getTextOfLatestToast());
    }
}
