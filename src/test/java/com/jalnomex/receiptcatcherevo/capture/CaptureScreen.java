/*
 * Shared steps for the capture tests, all working on one Home_Activity started through
 * Robolectric. signIn prepares the session and the permissions, and openHome builds Home and waits
 * for the server's storage figures. The remaining helpers then act on that Home: they type into
 * views, read them back, make image files, answer the gallery intent and lay out list rows. Every
 * helper reads the one session held by MyApplication, so signIn must run before openHome.
 */
package com.jalnomex.receiptcatcherevo.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament;
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The capture tab as a signed-in user meets it, and the steps the capture tests share. */
final class CaptureScreen {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CaptureScreen() {
    }

    static SessionManager session() {
        // The session of the running application, shared by the tests and the screens they open;
        // every preference write here is seen by the activities built afterwards.
        return MyApplication.getInstance().getSessionManager();
    }

    /** A signed-in user with the tax, tip and note inputs on, as a first sign-in leaves them. */
    static String signIn() {
        // Backend supplies the user; the switches are set after that call so that they are the
        // last values written for this user.
        String userId = Backend.signedInUser();
        session().setPreferencesBoolean(SessionKeys.SWITCH_TAX, true);
        session().setPreferencesBoolean(SessionKeys.SWITCH_TIP, true);
        session().setPreferencesBoolean(SessionKeys.SWITCH_NOTES, true);
        // Camera and storage access are granted to the application up front, so no capture test
        // has to answer a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return userId;
    }

    /** Home on the capture tab, once the user's storage figures have arrived. */
    static Home_Activity openHome() {
        // Blanked first so that the wait below ends only on a value written for this Home, not on
        // one left over from an earlier test.
        session().setPreferences(SessionKeys.TOTAL_SPACE, "");
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Backend.waitFor("the storage figures", () -> !session().getPreferences(SessionKeys.TOTAL_SPACE).isEmpty());
        return home;
    }

    static Camera_frament capture(Home_Activity home) {
        // Finds the capture tab by its fragment tag; the cast throws if that tag holds another
        // fragment type, and the result is null if the tab was never added.
        return (Camera_frament) home.getSupportFragmentManager().findFragmentByTag("Camera_frament");
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** An image file on the device. */
    static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes: only the file's name and size mean anything to the code under test.
            out.write(new byte[2048]);
        }
        return file;
    }

    /** Add image, then "Choose from gallery": the gallery's intent, started for a result. */
    static Intent openGallery(Home_Activity home) {
        // The chooser dialog is built by this click, so it must come before getLatestDialog on the
        // next line.
        home.findViewById(R.id.add_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // Fails at once if the click started anything other than GalleryActivity, before any
        // result is sent back.
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        return gallery;
    }

    /** The gallery returns these files (absolute paths in "data"). */
    static void pickFromGallery(Home_Activity home, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // GalleryActivity is never built here; its RESULT_OK reply is forged and delivered
        // straight to Home.
        shadowOf(home).receiveResult(openGallery(home), Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        // A null adapter yields an empty list instead of throwing, so a wait can poll this before
        // the adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // String.valueOf turns each item into text, whatever type the adapter holds, so lists
            // compare as plain strings.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** The row view at a position, after laying the list out as the screen would. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView that was never measured and laid out binds no view holders, and
        // findViewHolderForAdapterPosition would return null; an exact 1080 by 1920 pass binds the
        // rows that fit on such a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws NullPointerException if the position lies outside the rows this layout bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
