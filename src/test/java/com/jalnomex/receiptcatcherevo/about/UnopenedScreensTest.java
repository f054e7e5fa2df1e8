package com.jalnomex.receiptcatcherevo.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Service.SendService;
import com.jalnomex.receiptcatcherevo.activity.CreatePDF;
import com.jalnomex.receiptcatcherevo.activity.PdfViewReceiptActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The declared screens and service nothing opens: each starts from an intent with what it reads. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createPdfOpensAndAsksForCameraAndStorage() {
        CreatePDF screen = Robolectric.buildActivity(CreatePDF.class, new Intent(app, CreatePDF.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(251, asked.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(251, asked.requestedPermissions, granted);
        screen.findViewById(R.id.btn_generate).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pdfViewReceiptShowsABackendPdf() {
        String pdf = Backend.post("globalsetting", "user_id", Backend.signedInUser())
                .getAsJsonObject("response").get("user_manual").getAsString();
        PdfViewReceiptActivity screen = Robolectric.buildActivity(PdfViewReceiptActivity.class,
                new Intent(app, PdfViewReceiptActivity.class).putExtra("filePath", pdf)).setup().get();
        assertEquals("user_manual.pdf", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(pdf, shadowOf((WebView) screen.findViewById(R.id.pdfView)).getLastLoadedUrl());
    }

    @Test
    public void sendServiceIsDeclaredAndStarts() throws Exception {
        app.getPackageManager().getServiceInfo(new ComponentName(app, SendService.class), 0);
        SendService service = Robolectric.setupService(SendService.class);
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, SendService.class), 0, 1));
        Field timer = SendService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(service)).cancel();
    }
}
