/*
 * Plays rewarded video ads through CTReward under Robolectric. Each load carries a transaction id
 * and an extra string. Showing starts CTFullScreenAdActivity from a host activity, and playback is
 * driven by stepping the paused main looper. The tests check that the reward reaches the listener
 * and the server callback once, that a skip through the dialog closes without reward or
 * completion, and that a load fails when the media file cannot be cached. Every test starts with
 * fresh SDK state and a player that treats any video as five seconds long.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advance;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.playToEnd;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static io.carty.bidad.sdk.SdkTestState.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.View;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.reward.CTReward;
import io.carty.bidad.stub.StandInAdServer;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rewarded video through CTReward against the stand-in: reward to the app and to the server, skip, failed download. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-reward");
        // Every video here is then 5000 ms long, so the skip offset and completion fall at known
        // points.
        SdkTestState.playVideosAsFiveSeconds();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    private static CTReward load(String placementId, SdkTestState.Recorder recorder) {
        Map<String, Serializable> extra = new HashMap<>();
        // The transaction id is built from the placement, e.g. tx-reward-1, so each callback body
        // can be matched to its test.
        extra.put("trans_id", "tx-" + placementId);
        extra.put("external_extra", "level-3");
        CTReward reward = new CTReward(new CTAdRequest.Builder().setPlacementId(placementId).setExtraParams(extra).build());
        reward.setRewardAdListener(recorder);
        reward.loadAd();
        // Waits for the first load callback, whether success or failure.
        await(() -> !recorder.calls.isEmpty());
        return reward;
    }

    @Test
    public void rewardedVideoWatchedToTheEndRewardsOnceAndPostsTheServerCallback() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTReward reward = load("reward-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(reward.isReady());

        CTFullScreenAdActivity activity = showFromHost(reward::showAd, CTFullScreenAdActivity.class);
        // Showing uses up the ad, so it is no longer ready.
        assertFalse(reward.isReady());
        playToEnd(activity);
        // The server callback is awaited first; the in-app reward checks follow it.
        await(() -> pings(server, "/reward/callback") == 1);
        assertEquals(1, recorder.count("rewarded"));
        assertEquals("coins", recorder.reward.get("rewarded_name"));
        // Name and value arrive in the data map passed to onRewarded.
        assertEquals(10, recorder.reward.get("rewarded_value"));
        // The callback body echoes the request's extras and the placement as JSON string fields.
        String callback = server.received("/reward/callback").get(0).body;
        assertTrue(callback, callback.contains("\"trans_id\":\"tx-reward-1\""));
        assertTrue(callback, callback.contains("\"external_extra\":\"level-3\""));
        assertTrue(callback, callback.contains("\"placement_uid\":\"reward-1\""));

        advance(100);
        activity.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        // Closing finishes the activity and adds closed last, while the server callback count
        // stays at one.
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "rewarded", "closed"), recorder.calls);
        assertEquals(1, pings(server, "/reward/callback"));
    }

    @Test
    public void skippingThroughTheDialogBeforeTheEndClosesWithoutReward() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTReward reward = load("reward-skip", recorder);
        CTFullScreenAdActivity activity = showFromHost(reward::showAd, CTFullScreenAdActivity.class);
        View close = activity.findViewById(R.id.ct_sdk_fs_close_fl);

        // The skip control shows once the VAST skipoffset (3 s) has played.
        activity.mediaView.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        // Steps looper time by 100 ms with a 60 ms real pause for the progress thread, until the
        // skip control shows or the video ends; with a 3 s offset in a 5 s video, the control
        // should come first.
        while (close.getVisibility() != View.VISIBLE && !activity.mediaView.completed) {
            advance(100);
            sleep(60);
        }
        // Confirms the loop stopped on the skip control and not on completion.
        assertFalse(activity.mediaView.completed);
        close.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SkipDialog);
        // The dialog pauses the video while it is open.
        assertFalse(activity.mediaView.isPlaying());
        dialog.findViewById(R.id.ct_sdk_skip_close_video_btn).performClick();

        assertTrue(activity.isFinishing());
        // The skip ping reaches the server after the click, so it is awaited.
        await(() -> pings(server, "/track/vast/skip") == 1);
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
        // Neither a reward callback nor a completion ping: a skip before the end forfeits both.
        assertEquals(0, pings(server, "/reward/callback"));
        assertEquals(0, pings(server, "/track/vast/complete"));
    }

    @Test
    public void rewardWhoseVideoCannotBeStoredFailsTheLoad() {
        // The SDK's cache folder is taken by a plain file, so the media file cannot be stored.
        File cache = new File(DiskCacheManager.getInstance(RuntimeEnvironment.getApplication()).cacheDir,
                "carty_internal_resource");
        // Clears whatever a run left at that path, then puts an empty plain file there.
        deleteAll(cache);
        try {
            assertTrue(cache.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTReward reward = load("reward-nostore", recorder);
        // The load fails as a whole when the media cannot be stored, with no loaded call before
        // the failure.
        assertEquals(List.of("loadFailed:20007"), recorder.calls);
        assertFalse(reward.isReady());
        // Removes the blocking file so later tests can create the folder.
        cache.delete();
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted first, as File.delete removes a folder only when it is empty.
        file.delete();
    }
}
