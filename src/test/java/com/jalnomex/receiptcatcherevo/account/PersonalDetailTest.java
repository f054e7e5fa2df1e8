/*
 * Opens PersonalDetailActivity from the About tab and checks that it shows the profile the server
 * holds for a new user. It then saves edits and reopens the same intent to confirm the server kept
 * them. loaded builds the screen and polls until the name field shows the expected name, since the
 * profile arrives asynchronously. Last, a blank name is refused on the device.
 */
package com.jalnomex.receiptcatcherevo.account;

import static com.jalnomex.receiptcatcherevo.account.Screens.session;
import static com.jalnomex.receiptcatcherevo.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.PersonalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile, opened from About, shown and saved. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailTest {

    /**
     * Serves EditText fields too, since EditText extends TextView.
     */
    private static String text(PersonalDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PersonalDetailActivity loaded(Intent intent, String name) {
        PersonalDetailActivity screen = Robolectric.buildActivity(PersonalDetailActivity.class, intent).setup().get();
        Backend.waitFor("the profile", () -> text(screen, R.id.et_name).equals(name));
        return screen;
    }

    @Test
    public void showsAndSavesProfile() {
        String email = Backend.uniqueEmail();
        session().setPreferences(SessionKeys.USER_ID, Backend.newUser(email, "secret1"));
        Intent intent = Screens.open(Screens.aboutTab(), R.id.ll_personal_info);
        assertEquals(PersonalDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Test User, 555-0100 and Acme are the profile values these asserts expect for an account
        // made by newUser.
        PersonalDetailActivity screen = loaded(intent, "Test User");
        assertEquals(email, text(screen, R.id.et_email));
        assertEquals("555-0100", text(screen, R.id.et_contact));
        assertEquals("Acme", text(screen, R.id.et_company));
        type(screen, R.id.et_name, "Ann Lee");
        type(screen, R.id.et_contact, "555-0199");
        type(screen, R.id.et_company, "Lee & Co");
        screen.findViewById(R.id.btn_save).performClick();
        Screens.waitForToast("Profile updated successfully");
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());

        // A fresh screen from the same intent must load the saved values back from the server.
        screen = loaded(intent, "Ann Lee");
        assertEquals("555-0199", text(screen, R.id.et_contact));
        assertEquals("Lee & Co", text(screen, R.id.et_company));
        // A name of a single space is refused, so whitespace alone does not count as a name.
        type(screen, R.id.et_name, " ");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
