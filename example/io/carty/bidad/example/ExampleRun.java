package io.carty.bidad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import io.carty.bidad.sdk.InitManager;
import io.carty.bidad.stub.StandInAdServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs ExampleActivity the way an app would, under Robolectric, against the stand-in ad server:
 * the CartySDKTestMode log tag makes the SDK use its test hosts, which reach the server through
 * the JVM's http proxy settings that StandInAdServer.start sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private StandInAdServer server;

    @Before
    public void setUp() {
        server = StandInAdServer.start();
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void run() {
        startApp("example-app");
        waitFor(() -> !server.received("/api/open").isEmpty(), 20000);
        System.out.println("stand-in received config request: " + server.received("/api/open").get(0).body);
        // The event upload runs on the SDK's timer; let the SDK's clock pass its interval.
        for (int i = 0; i < 4 && server.received("/api/ev").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> !server.received("/api/ev").isEmpty(), 3000);
        }
        for (StandInAdServer.Request request : server.received("/api/ev")) {
            System.out.println("stand-in received events: " + request.body);
        }

        // A second app start with a mistake: the SDK keeps its init state per process, so the
        // runner clears it as a new process would start without it.
        InitManager.instance = null;
        startApp("");
    }

    private static void startApp(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_APP_ID, appId);
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds or the time is up. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
