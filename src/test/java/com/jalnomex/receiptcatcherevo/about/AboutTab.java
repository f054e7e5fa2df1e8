/*
 * Helpers that build Home and switch it to the About tab. They return only once the fragment has a
 * view and its network requests are done. open(Home_Activity) lets a test keep using the Home it
 * built.
 */
package com.jalnomex.receiptcatcherevo.about;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.About_fragment;


import org.robolectric.Robolectric;

/** Opens Home for a signed-in user and its About tab. */
final class AboutTab {
    private AboutTab() {
    }

    /** Home for the signed-in user (Backend.signedInUser() first), on its About tab. */
    static About_fragment open() {
        return open(home());
    }

    static Home_Activity home() {
        return Robolectric.buildActivity(Home_Activity.class).setup().get();
    }

    static About_fragment open(Home_Activity home) {
        // The click commits the fragment later, so the fragment is looked up by its tag until it
        // is added and has a view.
        home.findViewById(R.id.about).performClick();
        About_fragment[] about = new About_fragment[1];
        Backend.waitFor("the About tab", () -> (about[0] = (About_fragment) home.getSupportFragmentManager()
                .findFragmentByTag("About_fragment")) != null && about[0].getView() != null);
        Backend.networkIdle(); // the tab loads the settings twice (onCreateView and onResume)
        return about[0];
    }
}
