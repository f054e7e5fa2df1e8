/*
 * Drives the app as a user would and asserts nothing. run() resolves and starts the launcher
 * activity and hands it to show(). Only when both system properties are set does it fill the
 * sign-in form, wait through Backend for the activity the sign-in starts, and show that one too.
 * show() walks the view tree through print() and renders the decor view to a bitmap, so it needs
 * an activity that is already laid out.
 */
package com.jalnomex.receiptcatcherevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: opens the manifest's launcher activity under Robolectric against the
 * backend already running at the app's base_url, prints what the screen shows and saves a PNG of it
 * under target/. With -Demail=… -Dpassword=… it signs in and shows the next screen as well.
 * Run: mvn -B test -Dtest=AppRunner (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRunner {

    @Test
    public void run() throws Exception {
        // The launcher activity is resolved from the manifest, not named, so this keeps working
        // when the launcher class changes.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // setup() runs create, start, resume and visible, which lays out the decor view so show()
        // gets non-zero sizes for its bitmap.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        show(activity, "1");

        String email = System.getProperty("email"), password = System.getProperty("password");
        // Both properties are needed; with either one missing, only the first screen is shown.
        if (email != null && password != null) {
            ((EditText) activity.findViewById(R.id.et_email)).setText(email);
            ((EditText) activity.findViewById(R.id.et_password)).setText(password);
            activity.findViewById(R.id.btn_submit).performClick();
            // The click only sends the sign-in request. The next activity is started once the
            // reply arrives on the main looper, which nextStarted keeps running until that
            // happens.
            Intent next = Backend.nextStarted(activity);
            // Robolectric only records the started intent, so the activity it names is built here
            // by hand with that intent.
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Fifty rounds of idling plus a 20 ms sleep, about one second, let replies to the
            // requests the new screen sends on start arrive before it is shown; nothing checks
            // that they did.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            show(home, "2");
        }
    }

    private static void show(Activity activity, String number) throws IOException {
        System.out.println("== Screen " + number + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // createBitmap throws for a zero width or height, so the activity must have been made
        // visible first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/ is
        // missing there.
        File png = new File("target/screen-" + number + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view with text prints that text. An empty one prints its hint in brackets, so an
            // empty field with hint Email prints [Email]. With neither, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
