/*
 * Built only through addKeyboardToggleListener, which attaches a new instance as a global layout
 * listener on the activity's content view. The instance keeps the last reported state in visible.
 * Nothing in this class removes the listener, so it lives as long as the view tree holds it.
 */
package com.jalnomex.receiptcatcherevo.Utills;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard appears or disappears: on every layout of the
 * activity's content it compares the window's visible height with the root view's height; a gap of
 * more than a quarter of the root counts as an open keyboard. The listener hears changes only.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    /**
     * Starts false, so a keyboard already closed at the first layout produces no call, while one
     * already open produces a call with true.
     */
    private boolean visible = false;

    private KeyboardUtils(Activity act, SoftKeyboardToggleListener listener) {
        this.rootView = act.findViewById(android.R.id.content);
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity act, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(act, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        // Example: with a root 2000 px high and a visible frame of 1200 px, the gap of 800 exceeds
        // 500, so the keyboard is open. With the keyboard closed and a 100 px status bar, the gap
        // of 100 is under 500, so it is closed.
        boolean isVisible = rootHeight - visibleFrame.height() > rootHeight / 4;
        if (isVisible != visible) {
            visible = isVisible;
            listener.onToggleSoftKeyboard(isVisible);
        }
    }
}
