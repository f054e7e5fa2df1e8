/*
 * Walks the forgot-password flow on LoginActivity. The forgot link switches the form, the e-mail
 * is submitted, and the server issues an OTP that the test reads from Backend.server() instead of
 * mail. A correct OTP starts ResetPassword with the user_id. ResetPassword checks length and match
 * on the device, then on success starts LoginActivity and finishes, and signing in again proves
 * only the new password works. The submit helper presses the same btn_submit for both the e-mail
 * step and the OTP step.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.signIn;
import static com.jalnomex.receiptcatcherevo.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;
import com.jalnomex.receiptcatcherevo.activity.ResetPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, the mailed OTP, a new password on ResetPassword, then sign-in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static void submit(LoginActivity login, int field, String text) {
        type(login, field, text);
        login.findViewById(R.id.btn_submit).performClick();
    }

    private static void reset(ResetPassword screen, String password, String confirmation) {
        type(screen, R.id.pass_et, password);
        type(screen, R.id.con_pass_et, confirmation);
        screen.findViewById(R.id.button2).performClick();
    }

    /**
     * The OTP field turning visible marks that the server accepted the e-mail and the form moved
     * to its OTP step.
     */
    private static boolean otpShown(LoginActivity login) {
        return login.findViewById(R.id.et_otp).getVisibility() == View.VISIBLE;
    }

    @Test
    public void resetByOtpThenOnlyTheNewPasswordSignsIn() {
        String email = Backend.uniqueEmail();
        String userId = Backend.newUser(email, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot).performClick();
        submit(login, R.id.et_email, email);
        Backend.waitFor("the OTP step", () -> otpShown(login));
        // lastOtp is read right after the OTP step appears, so it is the code just issued for this
        // e-mail.
        submit(login, R.id.et_otp, Backend.server().lastOtp(email));

        Intent next = Backend.nextStarted(login);
        assertEquals(ResetPassword.class.getName(), next.getComponent().getClassName());
        // The reset screen learns which account to change only from this extra.
        assertEquals(userId, next.getStringExtra("user_id"));
        ResetPassword screen = Robolectric.buildActivity(ResetPassword.class, next).setup().get();
        // abc12 is five characters, one short of the six-character minimum.
        reset(screen, "abc12", "abc12");
        assertEquals("Enter minimum 6 charcter length password", ShadowToast.getTextOfLatestToast());
        reset(screen, "newpass1", "newpass2");
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        // Neither refusal started another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        reset(screen, "newpass1", "newpass1");
        next = Backend.nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The intent ResetPassword started builds the next login screen, as the app would.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        signIn(again, email, "secret1");
        Screens.waitForToast("Invalid email or password");
        assertNull(shadowOf(again).getNextStartedActivity());
        signIn(again, email, "newpass1");
        assertEquals(Home_Activity.class.getName(), Backend.nextStarted(again).getComponent().getClassName());
    }

    /** An unknown e-mail and a wrong OTP are refused with the server's message; a resent OTP goes on. */
    @Test
    public void unknownEmailAndWrongOtpRefused() {
        String email = Backend.uniqueEmail();
        Backend.newUser(email, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot).performClick();
        // Prefixing the address gives an e-mail that no user was created for.
        submit(login, R.id.et_email, "nobody." + email);
        Screens.waitForToast("Email not registered");
        // A refused e-mail keeps the form on its e-mail step with the OTP field hidden.
        assertEquals(View.GONE, login.findViewById(R.id.et_otp).getVisibility());

        submit(login, R.id.et_email, email);
        Backend.waitFor("the OTP step", () -> otpShown(login));
        submit(login, R.id.et_otp, Screens.wrongOtp(Backend.server().lastOtp(email)));
        Screens.waitForToast("Invalid OTP");
        assertNull(shadowOf(login).getNextStartedActivity());

        // Resend issues a new code; lastOtp is read only after the toast, so it returns the resent
        // one.
        login.findViewById(R.id.tv_resend).performClick();
        Screens.waitForToast("OTP sent to your email");
        submit(login, R.id.et_otp, Backend.server().lastOtp(email));
        assertEquals(ResetPassword.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
    }
}
