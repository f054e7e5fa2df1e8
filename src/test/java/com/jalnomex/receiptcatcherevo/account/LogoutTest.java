/*
 * Checks logging out through the About tab's confirmation dialog, and the forced logout when
 * globalsetting reports the account inactive. answer opens the logout dialog, checks its message,
 * presses one button and drains the main looper so the effects are applied before any assert.
 * assertSignInShown checks that the started screen is LoginActivity and that it stays on the
 * sign-in form. Logout is judged by three effects together: the stored USER_ID is emptied, the
 * Facebook AccessToken is cleared and Home is finishing.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from About, and the forced logout of an account the server reports inactive. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * ll_logout is found on Home only while the About tab is shown, so callers pass a Home already
     * on About.
     */
    private static void answer(Home_Activity home, int button) {
        home.findViewById(R.id.ll_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the work the click posted, such as starting the next screen, so the asserts see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSignInShown(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing()); // not skipped to Home: the sign-in form is shown
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
    }

    @Test
    public void logoutFromAboutClearsSession() {
        String userId = Backend.signedInUser();
        Home_Activity home = Screens.aboutTab();
        // A Facebook token is set so the test can see logout clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("app", "fb-user"));

        // Cancelling starts nothing and keeps the session.
        answer(home, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(userId, session().getPreferences(SessionKeys.USER_ID));

        answer(home, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(home.isFinishing());
        assertSignInShown(shadowOf(home).getNextStartedActivity());
    }

    /** globalsetting reporting the account inactive logs out, from the capture tab and from About, also once the user left About. */
    @Test
    public void inactiveAccountIsLoggedOut() {
        String email = Backend.uniqueEmail();
        String inactive = Backend.post("signup", "name", "Cy", "email", email, "password", "secret1")
                .getAsJsonObject("response").get("user_id").getAsString(); // never verified: reported inactive
        // The inactive id is stored before Home starts, so the very first Home start meets the
        // inactive reply; nextStarted then waits for the sign-in screen.
        session().setPreferences(SessionKeys.USER_ID, inactive);
        AccessToken.setCurrentAccessToken(new AccessToken("app", "fb-user"));

        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Intent next = Backend.nextStarted(home);
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(home.isFinishing());
        assertSignInShown(next);

        // A fresh active user lets Home start normally before the stored id is swapped.
        Backend.signedInUser();
        Home_Activity active = Robolectric.buildActivity(Home_Activity.class).setup().get();
        session().setPreferences(SessionKeys.USER_ID, inactive); // the account goes inactive while Home is open
        // Opening About sends its settings request, whose reply now reports the account inactive.
        active.findViewById(R.id.about).performClick();
        next = Backend.nextStarted(active);
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));
        assertTrue(active.isFinishing());
        assertSignInShown(next);

        Backend.signedInUser();
        Home_Activity left = Robolectric.buildActivity(Home_Activity.class).setup().get();
        session().setPreferences(SessionKeys.USER_ID, inactive);
        left.findViewById(R.id.about).performClick();
        // Pending transactions run so About is really attached and has sent its request before the
        // user leaves it.
        left.getSupportFragmentManager().executePendingTransactions();
        left.findViewById(R.id.iv_recepit).performClick(); // leaves About before its settings reply
        left.getSupportFragmentManager().executePendingTransactions();
        // Even after About was left, its late reply still logs the user out.
        next = Backend.nextStarted(left);
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));
        assertTrue(left.isFinishing());
        assertSignInShown(next);
    }
}
