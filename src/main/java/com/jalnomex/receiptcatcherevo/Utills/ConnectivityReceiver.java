/*
 * On each broadcast it asks ConnectivityManager for the active network and passes one
 * online/offline flag to whichever listener the static field holds. With no listener set, the
 * broadcast is dropped.
 */
package com.jalnomex.receiptcatcherevo.Utills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives CONNECTIVITY_ACTION and tells the current listener whether the device is now online.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and shared by every receiver instance: only one listener at a time, the last one
     * assigned wins, and it stays referenced until it is replaced or set to null.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that exists but is not yet
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // the listener is set in onResume, after the receiver is registered
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }
}
