package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advanceUntil;
import static io.carty.bidad.sdk.SdkTestState.init;
import static io.carty.bidad.sdk.SdkTestState.loadNative;
import static io.carty.bidad.sdk.SdkTestState.settle;
import static io.carty.bidad.sdk.SdkTestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;
import io.carty.bidad.stub.StandInAdServer;
import io.carty.bidad.stub.StandInAdvertisingIdService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config exchange, event and crash upload and request data, from CTAdSdk.init to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigExchangeTest {

    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.startServer();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    /** init, then wait until the config answer is parsed (state 1). */
    private void initAndAwaitConfig(String appId) {
        init(appId);
        assertTrue("no config answer", waitFor(() -> CTOpenManager.getInstance().state == 1, 20000));
    }

    /** Takes the stand-in's place as the proxy and answers every request with 503. */
    private static HttpServer failingServer() throws IOException {
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        return down;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Every "cb" entry of every event upload the stand-in received. */
    private List<JsonObject> uploadedEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (StandInAdServer.Request request : server.received("/api/ev")) {
            for (JsonElement event : json(request.body).getAsJsonArray("cb")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /** A stored, not yet uploaded event with this id and error code, or null. */
    private static JsonObject storedEvent(int eid, int ec) {
        for (Object row : SdkStore.dataStore.eventDao.queryList(0)) {
            JsonObject event = json(((EventRecord) row).content);
            if (event.get("eid").getAsInt() == eid && event.get("ec").getAsInt() == ec) {
                return event;
            }
        }
        return null;
    }

    private boolean uploaded(int eid) {
        return uploadedEvents().stream().anyMatch(e -> e.get("eid").getAsInt() == eid);
    }

    @Test
    public void configRequestCarriesAppAndDeviceAndItsAnswerIsKeptAndUsed() {
        initAndAwaitConfig("app-config-1");

        StandInAdServer.Request open = server.received("/api/open").get(0);
        JsonObject body = json(open.body);
        assertEquals("app-config-1", body.getAsJsonObject("sdk").get("app_uid").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                body.getAsJsonObject("app").get("bundle").getAsString());
        assertTrue(body.getAsJsonObject("app").has("name"));
        assertEquals(Build.MODEL, body.getAsJsonObject("device").get("model").getAsString());
        assertEquals(Build.VERSION.RELEASE, body.getAsJsonObject("device").get("osv").getAsString());

        assertEquals(StandInAdServer.BASE + "/api/ev", CTOpenManager.getInstance().response.getEvent_api());
        String cached = RuntimeEnvironment.getApplication()
                .getSharedPreferences("io_carty_bidad_sdk_sp_file", Context.MODE_PRIVATE)
                .getString("key_ct_open_response", "");
        assertEquals(StandInAdServer.BASE + "/api/ev", json(cached).get("event_api").getAsString());

        // The events go to the event URL of the answer, on the stand-in's own host.
        assertTrue("no event upload", advanceUntil(() -> uploaded(120), 10, 6));
        assertEquals("standin.example", server.received("/api/ev").get(0).host);
        assertTrue(uploaded(110));
    }

    @Test
    public void storedConfigIsReadAtTheNextStart() throws Exception {
        initAndAwaitConfig("app-config-2");

        // The next start finds no server: the config it holds is the one stored by the last run.
        SdkTestState.restart();
        HttpServer down = failingServer();
        try {
            init("app-config-2");
            // The failed exchange is recorded as event 120 (ec 2), with the state of the stored config.
            assertTrue(waitFor(() -> storedEvent(120, 2) != null, 20000));

            assertEquals(2, storedEvent(120, 2).get("cf").getAsInt());
            assertEquals(StandInAdServer.BASE + "/api/ev", CTOpenManager.getInstance().response.getEvent_api());
        } finally {
            down.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.port));
        }
    }

    @Test
    public void uploadedEventsAreDeletedAndAFailedUploadBacksOff() throws Exception {
        initAndAwaitConfig("app-events");
        assertTrue("no event upload", advanceUntil(() -> uploaded(110) && uploaded(120), 10, 6));

        Set<String> sent = new HashSet<>();
        for (JsonObject event : uploadedEvents()) {
            sent.add(event.get("euid").getAsString());
        }
        assertTrue("sent rows still stored", waitFor(() -> {
            for (Object row : SdkStore.dataStore.eventDao.queryList(0)) {
                if (sent.contains(json(((EventRecord) row).content).get("euid").getAsString())) {
                    return false;
                }
            }
            return true;
        }, 5000));

        // With the server gone, an upload fails and the next one waits twice the interval.
        EventUploadTimer timer = EventUploadTimer.getInstance();
        long interval = timer.getUploadInterval();
        HttpServer down = failingServer();
        try {
            AdEventTracker.saveEvent(new EventReport(600), "");
            assertTrue(advanceUntil(() -> timer.uploadFailedCount > 0, 10, 6));
            assertEquals(interval * 2, timer.getUploadInterval());
        } finally {
            down.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.port));
        }
    }

    @Test
    public void storedCrashIsUploadedOnceAndDeleted() {
        initAndAwaitConfig("app-crash");
        CrashManager.reportCrash(new IllegalStateException("stand-in crash"));
        assertEquals(1, SdkStore.dataStore.crashStore.queryList(0).size());

        // The next start uploads the stored crash as event 100 and deletes it.
        SdkTestState.restart();
        initAndAwaitConfig("app-crash");
        assertTrue("no crash upload", waitFor(() -> crashUploads() == 1, 10000));
        assertTrue(waitFor(() -> SdkStore.dataStore.crashStore.queryList(0).isEmpty(), 5000));
        JsonObject crash = uploadedEvents().stream().filter(e -> e.get("eid").getAsInt() == 100).findFirst().get();
        assertTrue(crash.get("emsg").getAsString().contains("IllegalStateException: stand-in crash"));
        // It carries the context object of the config answer, as every event does.
        assertEquals("open", crash.getAsJsonObject("context").get("standin").getAsString());

        // A later start finds nothing left to upload.
        SdkTestState.restart();
        initAndAwaitConfig("app-crash");
        settle(1000); // time for that start's crash upload, had there been one
        assertEquals(1, crashUploads());
    }

    private long crashUploads() {
        return server.received("/api/ev").stream().filter(r -> r.body.contains("stand-in crash")).count();
    }

    @Test
    public void globalSettingsAndConsentStringsReachTheRequests() {
        consentToolValues()
                .putString("IABTCF_TCString", "CPstandinTCString")
                .putString("IABTCF_PurposeConsents", "1101")
                .putString("IABGPP_HDR_GppString", "DBABstandin")
                .putString("IABGPP_GppSID", "2_7")
                .commit();
        // A thread of the test before may have cached that app's consent values since setUp.
        SdkTestState.restart();
        CTGlobalSettings settings = CTGlobalSettings.getInstance();
        settings.setExternalUid("ext-user-7");
        settings.setMediation("med-x");
        settings.setCoppa(true);
        settings.setDoNotSell(true);

        initAndAwaitConfig("app-consent");

        JsonObject sdk = json(server.received("/api/open").get(0).body).getAsJsonObject("sdk");
        assertEquals("ext-user-7", sdk.get("external_uid").getAsString());
        assertEquals("med-x", sdk.get("mediation").getAsString());
        // The preload list of the config answer starts bid requests, which carry regs and user.
        assertTrue("no bid request", waitFor(() -> !server.received("/sdk/bid").isEmpty(), 20000));
        JsonObject bid = json(server.received("/sdk/bid").get(0).body);
        JsonObject regs = bid.getAsJsonObject("regs");
        assertEquals(1, regs.get("coppa").getAsInt());
        assertEquals(0, regs.getAsJsonObject("ext").get("ccpa").getAsInt());
        assertEquals("DBABstandin", regs.get("gpp").getAsString());
        assertEquals("[2,7]", regs.get("gpp_sid").toString());
        JsonObject userExt = bid.getAsJsonObject("user").getAsJsonObject("ext");
        assertEquals("CPstandinTCString", userExt.get("consent").getAsString());
        assertEquals("1101", userExt.get("tcf_consent_purposes").getAsString());
        // COPPA forbids the advertising id.
        assertEquals("", bid.getAsJsonObject("device").get("ifa").getAsString());
        assertFalse(AdvertisingIdManager.getInstance().isAdTrackingAllowed());
    }

    /** The app's default preferences, where a consent tool keeps its values for the SDK to read. */
    private static SharedPreferences.Editor consentToolValues() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
    }

    /**
     * A consent tool says GDPR does not apply, so tracking is allowed: the SDK asks the id service
     * (the stand-in, answering id and flag) and a later bid request carries what it answered.
     */
    private JsonObject deviceWithIdService(String id, boolean limitAdTracking) {
        StandInAdvertisingIdService.install(RuntimeEnvironment.getApplication(), id, limitAdTracking);
        consentToolValues().putInt("IABTCF_CmpSdkID", 7).putInt("IABTCF_gdprApplies", 0).commit();
        SdkTestState.restart();
        initAndAwaitConfig("app-gaid");
        AdvertisingIdManager manager = AdvertisingIdManager.getInstance();
        assertTrue(manager.isAdTrackingAllowed());
        assertTrue("no id from the service", waitFor(() -> Boolean.valueOf(limitAdTracking).equals(manager.limitAdTracking)
                && (limitAdTracking || id.equals(manager.advertisingId)), 20000));
        loadNative(new CTAdRequest.Builder().setPlacementId("gaid-native").build(), new SdkTestState.Recorder());
        StandInAdServer.Request bid = server.received("/sdk/bid").stream()
                .filter(r -> r.body.contains("gaid-native")).findFirst().orElseThrow();
        return json(bid.body).getAsJsonObject("device");
    }

    @Test
    public void advertisingIdFromTheIdServiceReachesTheBidRequest() {
        JsonObject device = deviceWithIdService("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", device.get("ifa").getAsString());
        assertEquals(0, device.get("lmt").getAsInt());
    }

    @Test
    public void limitAdTrackingSendsNoAdvertisingId() {
        JsonObject device = deviceWithIdService("38400000-8cf0-11bd-b23e-10b96e40000d", true);
        assertEquals("", device.get("ifa").getAsString());
        assertEquals(1, device.get("lmt").getAsInt());
    }
}
