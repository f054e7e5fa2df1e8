/*
 * Static helpers the account tests share, all working on activities Robolectric builds and on the
 * app's one SessionManager; the waiting steps poll through Backend.waitFor until the UI shows the
 * expected state.
 */
package com.jalnomex.receiptcatcherevo.account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: signing in on the login screen and opening Home's About tab. */
final class Screens {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screens() {
    }

    /**
     * Tests read and write the same session manager the app itself uses, through the application
     * instance.
     */
    static SessionManager session() {
        return MyApplication.getInstance().getSessionManager();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_submit).performClick();
    }

    static void waitForToast(String text) {
        Backend.waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An OTP other than the one the server issued. */
    static String wrongOtp(String otp) {
        // Whatever code the server issued, the other of the two fixed codes is returned, so the
        // result never equals it.
        return otp.equals("1111") ? "2222" : "1111";
    }

    /** Home (the signed-in start) switched to its About tab, once About has loaded its settings. */
    static Home_Activity aboutTab() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.about).performClick();
        // The About view may not exist until the fragment is attached, so null is checked before
        // length; non-empty text is taken as About having loaded its settings.
        Backend.waitFor("the About tab", () -> home.findViewById(R.id.about_text) != null
                && ((TextView) home.findViewById(R.id.about_text)).length() > 0);
        return home;
    }

    /** Clicks a row of the About tab and returns the screen it starts. */
    static Intent open(Home_Activity home, int row) {
        home.findViewById(row).performClick();
        // Returns the intent that Home started in response to the click.
        return Backend.nextStarted(home);
    }
}
