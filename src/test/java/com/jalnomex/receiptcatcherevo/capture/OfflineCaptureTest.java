/*
 * Offline capture tests: with no active network, a submitted receipt goes into the Room queue
 * instead of being uploaded. The first test checks that connectivity broadcasts schedule an
 * AlwaysRunningService job only when a network is connected, also under a faked older SDK level.
 * It then runs that job and checks that a failed upload is retried until the queue is empty and
 * the job's timer stops. The second test empties the same queue through SendService, started the
 * way the system restarts a sticky service. Both tests read the result back from the server
 * through exportreceipt.
 */
package com.jalnomex.receiptcatcherevo.capture;

import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.dev.medl.roomdatabase.RoomDao;
import com.google.gson.JsonArray;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Service.AlwaysRunningService;
import com.jalnomex.receiptcatcherevo.Service.SendService;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.roomdatabase.ReceiptRoomDatabase;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Receipts captured offline wait in Room and are sent when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCaptureTest {

    @Test
    public void offlineReceiptsAreKeptThenSent() throws Exception {
        String userId = CaptureScreen.signIn();
        Home_Activity home = CaptureScreen.openHome();
        // The Room queue that offline submits fill and that both services drain.
        RoomDao queue = ReceiptRoomDatabase.Companion.getDatabase(home).receiptDao();
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        // A null active network is what the app treats as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        CaptureScreen.pickFromGallery(home, CaptureScreen.photo("IMG_offline.jpg"));
        type(home, R.id.et_vandor, "Bakery");
        type(home, R.id.et_total_currency, "4.50");
        home.findViewById(R.id.tv_submit).performClick();
        // The offline path confirms with a different toast from the online upload.
        assertEquals("Receipt Saved Successfully", ShadowToast.getTextOfLatestToast());
        type(home, R.id.et_vandor, "Florist");
        type(home, R.id.et_total_currency, "20");
        home.findViewById(R.id.tv_submit).performClick();
        // The photo went with the first receipt; the second has none, and both are queued.
        assertEquals(2, queue.getReceipts().size());

        // still offline: a connectivity change schedules nothing
        JobScheduler jobs = home.getSystemService(JobScheduler.class);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With no connection, the broadcast must schedule nothing.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The job is looked up by id 0, the id this job is expected to use.
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(AlwaysRunningService.class.getName(), job.getService().getClassName());

        // on a device below API 23 (Android 5.1) as well
        jobs.cancelAll();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked through reflection, and the finally block restores it, so that later
        // code and other tests see the real level even if the broadcast throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(AlwaysRunningService.class.getName(), jobs.getPendingJob(0).getService().getClassName());

        // the scheduler starts the job; the first upload meets a server error and is sent again
        Backend.server().errorNext("AddReceipt", 500);
        AlwaysRunningService service = Robolectric.setupService(AlwaysRunningService.class);
        // JobParameters has no public constructor, so it is built by reflection; onStartJob
        // returning true means that the work goes on after it returns.
        assertTrue(service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class)));
        // The queue can only empty if the upload that got the 500 was sent again.
        Backend.waitFor("the queue to be sent", () -> queue.getReceipts().isEmpty());
        JsonArray groups = Backend.post("exportreceipt", "user_id", userId, "field", "vendor", "sdate", "", "edate", "")
                .getAsJsonArray("response");
        assertEquals(2, groups.size());
        assertEquals("Bakery", groups.get(0).getAsJsonObject().get("group").getAsString());
        // Only the receipt sent with the photo has an image on the server.
        assertEquals(1, groups.get(0).getAsJsonObject().getAsJsonArray("image").size());
        assertEquals("20", groups.get(1).getAsJsonObject().getAsJsonArray("receipt").get(0).getAsJsonObject().get("total").getAsString());
        // The job's Timer is cancelled once there is nothing left to send.
        Backend.waitFor("the job's timer to stop once the queue is empty", () -> stopped(service.getTimer()));
    }

    @Test
    public void sendServiceSendsStoredReceipts() throws Exception {
        String userId = CaptureScreen.signIn();
        Home_Activity home = CaptureScreen.openHome();
        RoomDao queue = ReceiptRoomDatabase.Companion.getDatabase(home).receiptDao();
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        CaptureScreen.pickFromGallery(home, CaptureScreen.photo("IMG_stored.jpg"));
        type(home, R.id.et_vandor, "Grocer");
        type(home, R.id.et_total_currency, "12");
        home.findViewById(R.id.tv_submit).performClick();
        assertEquals(1, queue.getReceipts().size());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system recreates the sticky service after killing it, with no intent
        ServiceController<SendService> sender = Robolectric.buildService(SendService.class).create();
        try {
            // A null intent, zero flags and start id 1 match the call the system makes when it
            // recreates a sticky service.
            sender.get().onStartCommand(null, 0, 1);
            Backend.waitFor("the service to send the stored receipt", () -> queue.getReceipts().isEmpty());
        } finally {
            // The service is destroyed even if the wait fails, so it does not outlive the test.
            sender.destroy();
        }
        JsonArray groups = Backend.post("exportreceipt", "user_id", userId, "field", "vendor", "sdate", "", "edate", "")
                .getAsJsonArray("response");
        assertEquals(1, groups.size());
        assertEquals("Grocer", groups.get(0).getAsJsonObject().get("group").getAsString());
        assertEquals(1, groups.get(0).getAsJsonObject().getAsJsonArray("image").size());
    }

    /**
     * Probes a Timer without reading its state: schedule throws IllegalStateException once the
     * timer has been cancelled or its thread has died.
     */
    private static boolean stopped(Timer timer) {
        try {
            TimerTask probe = new TimerTask() {
                @Override
                public void run() {
                }
            };
            // A fresh task with a 60-second delay can only fail to schedule because of the timer's
            // state, and the task is cancelled at once so it never runs.
            timer.schedule(probe, 60_000);
            probe.cancel();
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }
}
