/*
 * Signs in, through LoginActivity, an account created on the server. A too-short password is
 * refused on the device. A wrong one is refused by the server with no navigation and no stored
 * session. The right one starts Home, finishes the login screen and stores the user id, name and
 * page size in the session.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.session;
import static com.jalnomex.receiptcatcherevo.account.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void wrongPasswordStaysAndRightOneReachesHome() {
        String email = Backend.uniqueEmail();
        String userId = Backend.newUser(email, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // abc has three characters, under the six-character minimum, so its toast is asserted
        // without waiting.
        signIn(login, email, "abc");
        assertEquals("Enter minimum 6 charcter length password", ShadowToast.getTextOfLatestToast());

        signIn(login, email, "wrong12");
        Screens.waitForToast("Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed sign-in leaves USER_ID at its empty value.
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));

        signIn(login, email, "secret1");
        assertEquals(Home_Activity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(userId, session().getPreferences(SessionKeys.USER_ID));
        assertEquals("Test User", session().getPreferences(SessionKeys.NAME));
        // Sign-in also stores the page size, A4 for this account.
        assertEquals("A4", session().getPreferences(SessionKeys.PAGE_SIZE));
    }
}
