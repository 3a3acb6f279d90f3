package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Starts the backend stand-in from stubs/server/seed.json on the port MyConfig.URL names, fresh
 * for every test, and waits for replies that Volley and AsyncTask deliver on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub backend;
    private HttpServer fixedServer;
    protected Application app;
    /** The replyWith server holds every reply until this opens. */
    protected CountDownLatch replyGate = new CountDownLatch(0);

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStub(8089, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
        replyGate.countDown();
        if (fixedServer != null) fixedServer.stop(0);
    }

    /** Replaces the backend with a server that gives every request the same body. */
    protected void replyWith(String body) throws Exception {
        backend.stop();
        backend = null;
        fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        fixedServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            try {
                replyGate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedServer.start();
    }

    /** Runs the main looper, its clock 100 ms further each time, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs in the seeded active pilot (id 1). */
    protected SessionManager logIn() {
        SessionManager session = new SessionManager(app);
        session.createLoginSession("1", "Ravi Kumar", "9876543210", "ravi@example.com", "BIKE", "DL01AB1234", "DL0420110012345");
        return session;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null when it has none. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
