/*
 * Drives a user whose signup is pushed back past the trial from the export tab's gate dialog to
 * the plan list, then through one refused and one approved purchase, checking the backend's
 * subscription_status after each. Both helpers read the current user from Steps, so Steps.user
 * must run first. The export sheet appears only after the backend reports the subscription, so the
 * last tap on a newly built home screen shows that the purchase reached the server.
 */
package com.jalnomex.receiptcatcherevo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.MebershipPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** After the trial, the export tab's gate leads to the membership plans; a paid plan opens export. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    /** Export tab → tap the first group; returns the dialog that opens. */
    private static Dialog tapFirstExportGroup(Home_Activity home) {
        home.findViewById(R.id.iv_Export).performClick();
        RecyclerView[] groups = new RecyclerView[1];
        // The one-element array lets the lambda keep the list it finds. The count of 1 is the
        // single receipt the test adds, grouped by year.
        Backend.waitFor("exportreceipt", () -> (groups[0] = home.findViewById(R.id.rv_report)) != null
                && groups[0].getAdapter().getItemCount() == 1);
        Steps.row(groups[0], 0).findViewById(R.id.rl_year).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static int subscribed() {
        // Asks exportreceipt for the current user and reads subscription_status from its reply.
        // The test expects 0 before a purchase and 1 after.
        return Backend.post("exportreceipt", "user_id", Steps.userId, "field", "year").get("subscription_status").getAsInt();
    }

    @Test
    public void trialOverThenPaidMembershipOpensExport() {
        String email = Steps.user(0, 0);
        Backend.post("AddReceipt", "user_id", Steps.userId, "completesave", "1", "vendor", "Cafe", "total", "11.20", "date", "2024-03-02");
        // Eight days back puts the signup one day past the seven-day trial named in the gate's
        // message.
        Backend.server().backdateSignup(email, 8);

        Home_Activity home = Steps.home();
        Dialog gate = tapFirstExportGroup(home);
        assertEquals("Your free 7 day trial has now come to an end. In order to be able to export your expenses,"
                + " you must subscribe to a plan. Proceed to subscription?", Steps.text(gate.getWindow().getDecorView(), R.id.message));
        gate.findViewById(R.id.yes).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MebershipPlan.class.getName(), next.getComponent().getClassName());

        MebershipPlan plans = Robolectric.buildActivity(MebershipPlan.class, next).setup().get();
        RecyclerView list = plans.findViewById(R.id.recycler_view);
        // Waits for two plans from the backend and two SKUs from the billing client, so the tap
        // meets a fully loaded screen.
        Backend.waitFor("subscriptionList and the store's SKUs", () ->
                list.getAdapter().getItemCount() == 2 && plans.getSkuList().size() == 2);
        View monthly = Steps.row(list, 0).findViewById(R.id.proceed);
        monthly.performClick();
        // Without an approved purchase, the billing answer is a failure: the toast asks for a
        // retry, the status stays 0 and no screen starts.
        Backend.waitFor("the billing answer", () -> "Try Purchasing Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, subscribed());
        assertNull(shadowOf(plans).getNextStartedActivity());

        // Only the next purchase is approved, so the same row's button now succeeds and sends the
        // user back to the home screen.
        BillingClient.approveNextPurchaseForTest();
        monthly.performClick();
        Intent home2 = Backend.nextStarted(plans);
        assertEquals(Home_Activity.class.getName(), home2.getComponent().getClassName());
        assertEquals("Subscription purchased successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, subscribed());

        Dialog sheet = tapFirstExportGroup(Robolectric.buildActivity(Home_Activity.class, home2).setup().get());
        assertNotNull("the export sheet", sheet.findViewById(R.id.tv_view_pdf));
    }
}
