/*
 * Exercises the ChangePassword screen, opened from the About tab, against the server. change fills
 * the current, new and confirmation fields and presses the submit button. login bypasses the UI
 * and asks the server directly whether a password is accepted, returning its status: 1 when
 * accepted and 0 when refused, as the asserts show. One test checks that the server refuses a
 * wrong current password and applies the right one. The other checks that incomplete forms are
 * refused on the device and that the stored password stays unchanged.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.session;
import static com.jalnomex.receiptcatcherevo.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.ChangePassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the password from About. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static void change(ChangePassword screen, String current, String password, String confirmation) {
        type(screen, R.id.old_pass_et, current);
        type(screen, R.id.pass_et, password);
        type(screen, R.id.con_pass_et, confirmation);
        screen.findViewById(R.id.button2).performClick();
    }

    /**
     * Reads the stored password's effect independently of any screen, so the tests can prove what
     * the server holds.
     */
    private static int login(String email, String password) {
        return Backend.post("login", "email", email, "password", password).get("status").getAsInt();
    }

    @Test
    public void wrongCurrentPasswordRefusedRightOneChangesIt() {
        String email = Backend.uniqueEmail();
        session().setPreferences(SessionKeys.USER_ID, Backend.newUser(email, "secret1"));
        // The About row must start ChangePassword, and the same intent then builds the screen.
        Intent next = Screens.open(Screens.aboutTab(), R.id.change_password);
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, next).setup().get();

        change(screen, "wrong12", "newpass1", "newpass1");
        Screens.waitForToast("Current password is incorrect");
        // A refusal keeps the screen open, so the same instance is reused for the retry below.
        assertFalse(screen.isFinishing());
        assertEquals(1, login(email, "secret1"));

        change(screen, "secret1", "newpass1", "newpass1");
        Screens.waitForToast("Password changed successfully");
        assertTrue(screen.isFinishing());
        assertEquals(1, login(email, "newpass1"));
        // Once changed, the old password is refused with status 0.
        assertEquals(0, login(email, "secret1"));
    }

    @Test
    public void incompleteFormsRefusedOnTheDevice() {
        String email = Backend.uniqueEmail();
        session().setPreferences(SessionKeys.USER_ID, Backend.newUser(email, "secret1"));
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // These toasts are asserted without waiting, since each refusal happens on the device; the
        // final login proves the password stayed.
        change(screen, "", "newpass1", "newpass1");
        assertEquals("Enter current password", ShadowToast.getTextOfLatestToast());
        change(screen, "secret1", "new12", "new12");
        assertEquals("Enter minimum 6 charcter length password", ShadowToast.getTextOfLatestToast());
        change(screen, "secret1", "newpass1", "newpass2");
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        assertEquals(1, login(email, "secret1"));
    }
}
