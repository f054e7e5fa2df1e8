/*
 * Sets up a verified user on the stub backend and stores a tax value there. It then starts
 * LoginActivity and expects it to skip the sign-in form, starting Home and finishing. Home is
 * built by hand from that intent, and the test waits until the capture tab has the tax and the
 * session has the storage size.
 */
package com.jalnomex.receiptcatcherevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens Home on the capture tab for a signed-in user, and the tab loads the user's settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void storedUserOpensHomeWithCaptureTab() {
        String userId = Backend.signedInUser();
        // The value is stored with a percent sign, and the tab is expected to hold it without one,
        // as 7.5.
        Backend.post("updatesetting", "user_id", userId, "value", "7.5%");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Backend.nextStarted(login);
        assertEquals(Home_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        Home_Activity home = Robolectric.buildActivity(Home_Activity.class, next).setup().get();
        Camera_frament capture = (Camera_frament) home.getSupportFragmentManager().findFragmentByTag("Camera_frament");
        SessionManager session = MyApplication.getInstance().getSessionManager();
        // Both replies must have arrived, and TOTAL_SPACE counts as arrived only once it is
        // non-empty.
        Backend.waitFor("globalsetting and getReceiptSize", () ->
                capture.getTaxrate().equals("7.5") && !session.getPreferences(SessionKeys.TOTAL_SPACE).isEmpty());
        // A new user is on the free 1 GB plan, which is stored with its unit.
        assertEquals("1.00 GB", session.getPreferences(SessionKeys.TOTAL_SPACE));
    }
}
