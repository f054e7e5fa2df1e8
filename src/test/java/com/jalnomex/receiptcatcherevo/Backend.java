/*
 * Shared by the tests. server() lazily starts one stub server for the whole JVM, on the port taken
 * from base_url. post(), newUser() and signedInUser() prepare data on that server over plain HTTP,
 * outside the app. waitFor() is the loop the other waits build on: it idles the main looper, where
 * the app's replies are delivered, and polls a condition. The remaining helpers undo state that
 * outlives a test: calls still in flight, FileProvider's cached roots, and the default time zone,
 * locale and country.
 */
package com.jalnomex.receiptcatcherevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Test helper: the stub backend on the port of the app's base_url setting, started once per JVM. */
public final class Backend {
    /**
     * Makes each uniqueEmail() differ within the JVM, since one server serves every test.
     */
    private static final AtomicInteger users = new AtomicInteger();
    private static StubServer server;

    private Backend() {
    }

    /**
     * synchronized so two callers cannot both see null and start two servers on the same port.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // The port comes from base_url, so the app's own requests reach this server; a
                // base_url without an explicit port gives -1.
                server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Posts url-encoded fields to an endpoint of the stub backend and returns its JSON reply. */
    public static JsonObject post(String endpoint, String... keysAndValues) {
        // Makes sure the server is up before the first request.
        server();
        try {
            StringBuilder body = new StringBuilder();
            // keysAndValues alternates key and value, and an odd count throws
            // ArrayIndexOutOfBoundsException on the last key. Only values are URL-encoded: the
            // pair value and 7.5% becomes value=7.5%25.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url) + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, which surfaces as
            // IllegalStateException, and a reply that is not a JSON object throws as well.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String uniqueEmail() {
        // The counter keeps addresses distinct within one run, and the identity hash varies them
        // between runs; the third call gives user3, a dot, then the hash.
        return "user" + users.incrementAndGet() + "." + System.identityHashCode(new Object()) + "@example.com";
    }

    /** Signs up and verifies a user on the stub backend; returns the user id. */
    public static String newUser(String email, String password) {
        // The reply must carry response.user_id. Without it, getAsJsonObject returns null and the
        // next line throws NullPointerException.
        JsonObject signup = post("signup", "name", "Test User", "email", email, "password", password,
                "contact", "555-0100", "company_name", "Acme");
        String userId = signup.getAsJsonObject("response").get("user_id").getAsString();
        // The OTP is read back from the server instead of from mail, so sign-up completes in two
        // posts.
        post("verifyAccountAndroid", "user_id", userId, "otp", server().lastOtp(email));
        return userId;
    }

    /** A verified user, stored in the app's session as signed in; returns the user id. */
    public static String signedInUser() {
        String userId = newUser(uniqueEmail(), "secret1");
        // Only the user id is written to the session; every other session value keeps whatever an
        // earlier step left there.
        MyApplication.getInstance().getSessionManager().setPreferences(SessionKeys.USER_ID, userId);
        return userId;
    }

    /** Runs the main looper (where the app's network replies arrive) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Five hundred rounds of idling plus a 20 ms sleep give about ten seconds before failing.
        // The sleep gives the network threads time to post replies, which the next idle then runs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on. Every later sleep then
                // throws at once, so the remaining rounds run without delay.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so one that became true during the last sleep still
        // passes; the message names the locale, which tests change.
        assertTrue("timed out waiting for " + what + " (locale " + java.util.Locale.getDefault() + ")", condition.getAsBoolean());
    }

    /** The next activity the given one starts, waiting for the network replies that lead to it. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a later call sees the one after
        // it.
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the app has no request in flight and has handled their replies. */
    public static void networkIdle() {
        // Reaches the app's OkHttp dispatcher through ApiClient's Retrofit instance; the cast
        // holds only while that call factory is an OkHttpClient.
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        do {
            // A count of zero is not enough on its own: a reply's callback runs later on the main
            // looper, so one more idle handles it before the count is checked again.
            waitFor("the app's requests", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0); // a reply may send another
    }

    /** Restores the device's time zone and locale, and the country the app took from them, that a test changes. */
    public static ExternalResource restoreDeviceTimeZone() {
        // The fields are captured when the rule is built, before any test body changes them, and
        // after() runs even when the test fails.
        return new ExternalResource() {
            private final TimeZone zone = TimeZone.getDefault();
            private final Locale locale = Locale.getDefault();
            private final String country = Utility.INSTANCE.getCountryCodeValue();

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
                Locale.setDefault(locale);
                Utility.INSTANCE.setCountryCodeValue(country);
            }
        };
    }

    /** Each test has its own external storage, but FileProvider keeps the roots it resolved. */
    public static void forgetFileProviderRoots() {
        // Replaces FileProvider's private static cache by reflection, so the next lookup resolves
        // its roots again; this depends on the field being named sCache.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
