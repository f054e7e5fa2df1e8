/*
 * Builds the shared setup that the storage tests drive: a fresh signed-in user with a chosen plan
 * and some used bytes on the backend, the home screen, and the personal-data screen reached by
 * taps. It also finds list rows and reads TextView text. user() must run before home() or
 * openPersonalData(), because it puts the user id into the session that the screens read. It also
 * keeps that id in the static userId, which tests use to query the backend as the same user.
 */
package com.jalnomex.receiptcatcherevo.storage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.activity.PersonalData;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the storage, plan and recycle-bin tests. */
final class Steps {
    /**
     * 2^30 = 1073741824 bytes, so 5 * GB / 2 is 2684354560 bytes, which is 2.5 GB.
     */
    static final long GB = 1L << 30;
    /**
     * Static, so it holds only the most recent user() call's id; a test that creates two users
     * sees the second.
     */
    static String userId;

    private Steps() {
    }

    /** A new verified user, signed in, on a storage plan (0 = the free 1 GB) with some bytes in use; returns the e-mail. */
    static String user(int planId, long usedBytes) {
        // A fresh address per call keeps accounts from earlier tests out of this one's figures.
        String email = Backend.uniqueEmail();
        userId = Backend.newUser(email, "secret1");
        // Set before any activity is built, so every screen built afterwards acts for this user.
        MyApplication.getInstance().getSessionManager().setPreferences(SessionKeys.USER_ID, userId);
        // With plan 0 nothing is bought and the free 1 GB stays; a positive id is bought directly
        // through the backend with a fixed transaction id, without going through any screen.
        if (planId > 0) {
            Backend.post("purchaseStoragePlan", "user_id", userId, "plan_id", "" + planId, "txn_id", "SETUP");
        }
        Backend.server().occupy(email, usedBytes);
        return email;
    }

    /** Home at start; waits for the capture tab's storage figures. */
    static Home_Activity home() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        SessionManager session = MyApplication.getInstance().getSessionManager();
        // The capture tab's reply fills TOTAL_SPACE; returning before it arrives would let a
        // caller read storage figures that are still empty.
        Backend.waitFor("the capture tab's getReceiptSize", () -> !session.getPreferences(SessionKeys.TOTAL_SPACE).isEmpty());
        return home;
    }

    /** Home → About → personal data, as the user taps. */
    static ActivityController<PersonalData> openPersonalData() {
        Home_Activity home = home();
        home.findViewById(R.id.about).performClick();
        // The rate text reading "0%" marks that About's settings reply has been applied, so the
        // personal-data row is tapped only after that load.
        Backend.waitFor("About's globalsetting", () -> home.findViewById(R.id.tv_rate) != null
                && ((TextView) home.findViewById(R.id.tv_rate)).getText().toString().equals("0%"));
        home.findViewById(R.id.ll_personal_data).performClick();
        // The activity is built from the Intent that home started, so PersonalData receives the
        // same extras a real launch would.
        return Robolectric.buildActivity(PersonalData.class, Backend.nextStarted(home)).setup();
    }

    /** The laid-out row at a position of a list, scrolled to as the user would. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Each poll advances the main looper by 20 ms so that the scroll and layout passes run;
        // without that, the view holder for the position stays unbound and this would never
        // succeed.
        Backend.waitFor("row " + position, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(android.app.Activity screen, int id) {
        // The decor view covers the whole window, including views outside the content layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // Throws a NullPointerException if the id is absent and a ClassCastException if the view
        // is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
