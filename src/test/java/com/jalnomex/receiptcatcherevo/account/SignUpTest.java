/*
 * Signs up through LoginActivity's sign-up form and verifies the account with the OTP read from
 * the stub server. A wrong OTP keeps the form on its OTP step, while the right one starts Home and
 * stores the entered name and company. The second test uses an account made by a direct signup
 * post and never verified. Signing in with it shows the OTP step instead of Home, and a resent OTP
 * completes the sign-in. enterOtp fills the OTP field and presses the form's submit button.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.session;
import static com.jalnomex.receiptcatcherevo.account.Screens.signIn;
import static com.jalnomex.receiptcatcherevo.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign up, verify the account with the OTP mailed (here: read from the stub server), signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static void enterOtp(LoginActivity login, String otp) {
        type(login, R.id.et_otp, otp);
        login.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void signUpWithOtpSignsIn() {
        String email = Backend.uniqueEmail();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The signup link switches the same activity to its sign-up fields, which the next lines
        // fill.
        login.findViewById(R.id.tv_signup).performClick();
        type(login, R.id.et_name, "Ann Lee");
        type(login, R.id.et_contact, "555-0199");
        type(login, R.id.et_company, "Lee & Co");
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor("the OTP step", () -> login.findViewById(R.id.et_otp).getVisibility() == View.VISIBLE);

        String otp = Backend.server().lastOtp(email);
        // A code different from the issued one, so the server must refuse it.
        enterOtp(login, Screens.wrongOtp(otp));
        Screens.waitForToast("Invalid OTP");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_otp).getVisibility());

        enterOtp(login, otp);
        assertEquals(Home_Activity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("Ann Lee", session().getPreferences(SessionKeys.NAME));
        assertEquals("Lee & Co", session().getPreferences(SessionKeys.COMPANY_NAME));
        // globalsetting status 1 shows the account is now verified.
        assertEquals("1", Backend.post("globalsetting", "user_id", session().getPreferences(SessionKeys.USER_ID))
                .getAsJsonObject("response").get("status").getAsString());
    }

    /** An account left unverified asks for its OTP at sign-in; a resent OTP verifies it. */
    @Test
    public void unverifiedSignInAsksForResentOtp() {
        String email = Backend.uniqueEmail();
        // Created straight on the server and never verified, so sign-in must ask for an OTP.
        Backend.post("signup", "name", "Bo", "email", email, "password", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(login, email, "secret1");
        Backend.waitFor("the OTP step", () -> login.findViewById(R.id.et_otp).getVisibility() == View.VISIBLE);
        // Reaching the OTP step does not sign in: no user id is stored yet.
        assertEquals("", session().getPreferences(SessionKeys.USER_ID));

        login.findViewById(R.id.tv_resend).performClick();
        Screens.waitForToast("OTP sent to your email");
        // Read after the resend toast, so the code is the resent one.
        enterOtp(login, Backend.server().lastOtp(email));
        assertEquals(Home_Activity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("Bo", session().getPreferences(SessionKeys.NAME));
    }
}
