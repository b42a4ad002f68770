/*
 * Plays a VAST video ad inside a frame layout and reports its progress and tracking events.
 * loadVastVideo stores the config, adds a VideoTextureView and creates a MediaPlayer. Once the
 * texture's surface is available, the player gets the URL and prepares asynchronously. When
 * preparation finishes, the quartile times are computed and playback either starts or first seeks
 * back to lastPosition, with the seek-complete listener then starting it. While playing, a
 * background thread posts the position to a main-looper MediaProgressHandler every 200 ms. Shared
 * flags (configured, prepared, completed, wasPlaying) gate start, pause and release, and with
 * autoControl on, window focus and visibility changes can pause or resume playback.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.cartyio.adsession.media.MediaEvents;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.AdTrackingSender;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.DensityUtils;
import io.carty.bidad.sdk.ImageLoader;
import io.carty.bidad.sdk.NativeAdInfo;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.ThreadManager;
import io.carty.bidad.sdk.TrackingUrl;
import io.carty.bidad.sdk.VastConfig;
import io.carty.bidad.sdk.VideoTextureView;

import java.util.ArrayList;

public class CTMediaView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Created once by loadVastVideo and re-added on later loads; it also supplies frames to
     * getTextureBitmap.
     */
    public VideoTextureView videoTexture;
    public String videoUrl;
    public int videoWidth;
    public int videoHeight;

    public MediaPlayer mediaPlayer;

    /**
     * Loop condition of the progress thread; pause, completion and release clear it so the
     * thread's loop ends.
     */
    public boolean progressRunning = false;

    /**
     * Only when this is true does losing window focus or visibility pause playback.
     */
    public boolean startReported = false;

    /**
     * When true, window focus and visibility callbacks drive startPlayback and pausePlayback.
     */
    public boolean autoControl;

    /**
     * Kept in step with window attachment so the focus and visibility callbacks do nothing while
     * the view is detached.
     */
    public boolean attached;

    /**
     * Set at the video's end and cleared when loadVastVideo takes another config; while set,
     * startPlayback returns at once and mute button clicks are ignored.
     */
    public boolean completed = false;//播放完毕

    /**
     * Cleared by releasePlayer.
     */
    public boolean prepared = false;//mediaplayer是否准备好，能否执行start()

    public boolean muted;//默认有声播放

    public boolean skipped;

    public Button muteButton;

    /**
     * Set only after loadVastVideo accepts a config; startPlayback, isPlaying and pausePlayback do
     * nothing until then.
     */
    public boolean configured;

    public VastConfig vastConfig;

    /**
     * Set by pausePlayback and never cleared here, so regaining focus or visibility restarts
     * playback only after at least one pause.
     */
    public boolean wasPlaying = false;

    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public boolean firstQuartileReported;
    public boolean midpointReported;
    public boolean thirdQuartileReported;

    public MediaPlaybackListener playerListener;
    public MediaProgressHandler progressHandler;
    /**
     * startProgressThread starts a thread only while this is null, so pause and completion null it
     * to allow a new thread later.
     */
    public Thread progressThread;
    /**
     * Makes scheduleHardwareCheck post its delayed check at most once per view.
     */
    public boolean hardwareCheckScheduled;
    public MediaEvents mediaEvents;

    public int duration;
    public int firstQuartile;
    public int midpoint;
    public int thirdQuartile;

    /**
     * -1 means no saved position; completion sets it to duration, which stops the seek-complete
     * listener from restarting a finished video.
     */
    public int lastPosition = -1;

    public CTMediaView(Context context) {
        super(context);
    }

    public CTMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false and changes nothing when the config or its media URL is empty. Otherwise it
     * records the URL and size, puts the texture view in as the only child, and creates the
     * player; loading itself waits for onSurfaceTextureAvailable.
     */
    public final boolean loadVastVideo(VastConfig config) {
        if (config == null || TextUtils.isEmpty(config.getMediaFileUrl())) {
            if (CartyLogger.isLogEnabled()) {
                Log.v("CTMediaView", "CTMediaView setVastVideoConfig config is null");
            }
            return false;
        }
        if (config != vastConfig) {
            // Another video starts at its beginning, with its own start, quartile and end events.
            completed = false;
            lastPosition = -1;
            startReported = false;
            firstQuartileReported = midpointReported = thirdQuartileReported = false;
        }
        vastConfig = config;
        videoUrl = config.getMediaFileUrl();
        videoHeight = config.getVideoHeight();
        videoWidth = config.getVideoWidth();

        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "initVastVideo diskMediaFileUrl:" + config.getMediaFileUrl() + " mVideoWidth:" + videoWidth + " mVideoHeight:" + videoHeight);
        }
        configured = true;
        setSaveEnabled(true);

        // The handler runs on the main looper, so positions sent from the background progress
        // thread are handled on the UI thread.
        progressHandler = new MediaProgressHandler(this, Looper.getMainLooper());

        // This also drops any mute button or fallback image added earlier, so addMuteButton has to
        // be called again after a reload.
        removeAllViews();
        // The texture view and its surface listener are set up only on the first load; later loads
        // reuse them.
        if (this.videoTexture == null) {
            this.videoTexture = new VideoTextureView(getContext());
            this.videoTexture.setSurfaceTextureListener(this);
            videoTexture.setKeepScreenOn(true);
        }

        // The config size is passed on only when both dimensions are positive; otherwise the view
        // waits for onVideoSizeChanged.
        if (videoWidth > 0 && videoHeight > 0) {
            videoTexture.setVideoSize(videoWidth, videoHeight);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(videoTexture, lp);
        prepareMediaPlayer();
        return true;
    }

    /**
     * Creates and wires the player only when none exists; the data source and surface are attached
     * later, in onSurfaceTextureAvailable.
     */
    public final void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The starting volume follows the current muted flag, so a mute set before the player
            // exists still takes effect.
            mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置音频播放的类型，音乐
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            // After the resume seek from onPrepared, playback restarts here; it is skipped when
            // the video has completed and the saved position equals the duration.
            mediaPlayer.setOnSeekCompleteListener(mp -> {
                if (completed && lastPosition == duration) return;
                startPlayback();
            });
            // The completion listener is attached only while the video has not already completed.
            if (!completed) {
                mediaPlayer.setOnCompletionListener(this::onVideoPlayCompletion);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                if (playerListener != null) {
                    playerListener.onPlaybackError("what:" + what + " extra:" + extra);
                }
                return true;
            });

            mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
        }
    }

    /**
     * Does nothing without a player. Otherwise it sets the volume from muted, reports the change
     * to the OM media events, notifies the listener, and sends every mute or unmute tracking URL
     * from the VAST config.
     */
    public final void applyMuteState() {
        if (mediaPlayer != null) {
            if (muted) {
                mediaPlayer.setVolume(0, 0);
                // The OM call is wrapped so that its failure cannot stop the listener call or the
                // tracking requests after it.
                try {
                    if (mediaEvents != null) {
                        mediaEvents.volumeChange(0);
                    }
                } catch (Throwable t) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", t.getMessage());
                    }
                }
                if (playerListener != null) playerListener.onMuted();
                VastConfig config = vastConfig;
                if (config != null) {
                    ArrayList<TrackingUrl> trackers = config.getMuteTrackers();
                    // Each tracker is sent in list order with the config's ad context and tracking
                    // extras.
                    for (int i = 0; i < trackers.size(); i++) {
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("VastTrackingUtils", "sendMuteNotification i = " + i + " url = " + trackers.get(i).getUrl());
                        }
                        AdTrackingSender.sendVideoProgressNotification(trackers.get(i).getUrl(), config.contentPlayhead, config.getMediaUri());
                    }
                }
            } else {
                mediaPlayer.setVolume(1, 1);

                try {
                    if (mediaEvents != null) {
                        mediaEvents.volumeChange(1);
                    }
                } catch (Throwable t) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", t.getMessage());
                    }
                }
                if (playerListener != null) playerListener.onUnmuted();
                VastConfig config = vastConfig;
                if (config != null) {
                    ArrayList<TrackingUrl> trackers = config.getUnmuteTrackers();
                    for (int i = 0; i < trackers.size(); i++) {
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("VastTrackingUtils", "sendUnmuteNotification i = " + i + " url = " + trackers.get(i).getUrl());
                        }
                        AdTrackingSender.sendVideoProgressNotification(trackers.get(i).getUrl(), config.contentPlayhead, config.getMediaUri());
                    }
                }
            }
        }
    }

    /**
     * Posts the check at most once, 500 ms after the first start. It reports a playback error when
     * the texture view is not hardware accelerated, since a TextureView renders only in a
     * hardware-accelerated window.
     */
    public final void scheduleHardwareCheck() {
        if (!hardwareCheckScheduled) {
            hardwareCheckScheduled = true;

            ThreadManager.getInstance().handler.postDelayed(() -> {
                if (!videoTexture.isHardwareAccelerated() && playerListener != null) {
                    playerListener.onPlaybackError("not support hardware acceleration");
                }
            }, 500L);
        }
    }

    /**
     * At most one progress thread runs at a time; a new one is started only after pause,
     * completion or release has nulled progressThread.
     */
    public final void startProgressThread() {
        if (progressThread != null) return;
        progressRunning = true;
        progressThread = new Thread(() -> {
            while (progressRunning) {
                MediaPlayer player = mediaPlayer;
                MediaProgressHandler handler = progressHandler;
                // A position is reported only while the video has not completed and the player is
                // actually playing.
                if (!completed && player != null && player.isPlaying() && handler != null) {
                    // The position in milliseconds is sent as the message's what code, so the
                    // handler reads it straight from msg.what.
                    handler.sendEmptyMessage(player.getCurrentPosition());
                }
                // Every round waits, so a player that is preparing or has failed is not polled
                // in a busy loop.
                try {
                    Thread.sleep(200);
                } catch (Throwable t) {
                    t.printStackTrace();

                }
            }
        });
        progressThread.start();
    }

    /**
     * The listener hears every size report, including zero sizes. Positive sizes are then fitted
     * inside the container while keeping the aspect ratio: a 1920x1080 video in a 960x960
     * container gives scale min(0.5, 0.889) = 0.5 and a 960x540 texture. A container not yet
     * measured gives scale 0.
     */
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTMediaView", "width:" + width + " height:" + height);
        }
        if (playerListener != null) {
            playerListener.onVideoSizeChanged(width, height);
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        float scale = Math.min((float) containerWidth / (float) width, (float) containerHeight / (float) height
        );
        int scaleWidth = (int) (width * scale);
        int scaleHeight = (int) (height * scale);
        if (videoTexture != null) {
            videoTexture.setVideoSize(scaleWidth, scaleHeight);
        }
    }

    /**
     * Runs at most once. It ends the progress loop, saves the duration as the position, reports
     * completion to OM only when the ad was not skipped, and hides the mute button.
     */
    public final void onVideoPlayCompletion(MediaPlayer mp) {
        if (completed) {
            return;
        }
        completed = true;
        progressRunning = false;
        progressThread = null;

        if (playerListener != null) playerListener.onPlaybackCompleted();
        lastPosition = duration;
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "CTMediaView onVideoPlayCompletion");
        }
        try {
            if (mediaEvents != null && !skipped) {
                mediaEvents.complete();
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("mediaEvents error:", t.getMessage());
            }
        }
        if (muteButton != null) {
            muteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the player ready and computes the quartile times; for example a 10000 ms video gives
     * 2500, 5000 and 7500 ms.
     */
    public final void onPrepared(MediaPlayer mp) {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "CTMediaView MediaPlayer onPrepared()...");
        }
        prepared = true;
        duration = mediaPlayer.getDuration();
        firstQuartile = Math.round(duration * 0.25f);
        midpoint = Math.round(duration * 0.50f);
        thirdQuartile = Math.round(duration * 0.75f);
        // With a saved position, the start is left to the seek-complete listener, which runs once
        // the seek finishes.
        if (lastPosition > 0) {
            mediaPlayer.seekTo(lastPosition);
        } else {
            startPlayback();
        }
    }

    public void setOnPlayerListener(MediaPlaybackListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setAutoControl(boolean on) {
        this.autoControl = on;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setMute(boolean on) {
        this.muted = on;
        applyMuteState();
    }

    /**
     * The first non-null media events object is kept and later ones are ignored; passing null
     * leaves the field open for a later call.
     */
    public void setMediaEvent(MediaEvents media) {
        if (mediaEvents == null) {
            mediaEvents = media;
        }
    }

    public final void showAd(AdEventTracker track, NativeAdInfo ad) {
        if (ad == null) {
            if (CartyLogger.isLogEnabled()) {
                Log.v("CTMediaView", "CTMediaView setVastVideoConfig config is null");
            }
            return;
        }

        // Falls back to a static image when the video config cannot be loaded
        if (!loadVastVideo(ad.adData) && !TextUtils.isEmpty(ad.imageUrl)) {
            // The image is added only when the video config fails and an image URL exists; without
            // one the view keeps its current children.
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(image, lp);
            ImageLoader.getInstance().loadImage(image, ad.imageUrl, 1, track);
        }
    }

    public void setVastVideoConfig(VastConfig config) {
        loadVastVideo(config);
    }

    /**
     * Adds a 28dp button at the top right with 8dp margins, with an icon that matches muted. It
     * must be called after loadVastVideo, because loadVastVideo removes all children.
     */
    public final void addMuteButton() {
        muteButton = new Button(getContext());
        LayoutParams lp = new LayoutParams(
                DensityUtils.dpToPx(getContext(), 28),
                DensityUtils.dpToPx(getContext(), 28)
        );
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = DensityUtils.dpToPx(getContext(), 8);
        lp.rightMargin = DensityUtils.dpToPx(getContext(), 8);
        muteButton.setVisibility(VISIBLE);
        addView(muteButton, lp);
        if (muted) {
            muteButton.setBackgroundResource(R.drawable.ct_sdk_ic_video_mute);
        } else {
            muteButton.setBackgroundResource(R.drawable.ct_sdk_ic_video_no_mute);
        }
        muteButton.setOnClickListener(v -> {
            // After completion, clicks are ignored; the button is also hidden then.
            if (completed) {
                return;
            }
            muted = !muted;
            if (muted) {
                muteButton.setBackgroundResource(R.drawable.ct_sdk_ic_video_mute);
            } else {
                muteButton.setBackgroundResource(R.drawable.ct_sdk_ic_video_no_mute);
            }
            applyMuteState();
        });
    }

    /**
     * Does nothing before configuration or after completion, and acts only when a player exists
     * and is not playing.
     */
    public final void startPlayback() {
        if (!configured || completed) {
            return;
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (CartyLogger.isLogEnabled()) {
                Log.v("CTMediaView", "CTMediaView start");
            }
            // Before preparation, start and the OM resume are skipped, but the hardware check and
            // progress thread still run; onPrepared calls this method again once the player is
            // ready.
            if (prepared) {
                mediaPlayer.start();
            }

            try {
                if (prepared && mediaEvents != null) {
                    mediaEvents.resume();
                }
            } catch (Throwable t) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("mediaEvents error:", t.getMessage());
                }
            }

            scheduleHardwareCheck();
            startProgressThread();
        }
    }

    public final boolean isPlaying() {
        if (!configured) {
            return false;
        }
        // prepared is checked before calling the player's isPlaying, so a player that is still
        // preparing counts as not playing.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Records wasPlaying so that auto control can resume later, and ends the progress loop before
     * pausing the player.
     */
    public final void pausePlayback() {
        if (configured && isPlaying()) {
            wasPlaying = true;
            progressRunning = false;
            progressThread = null;
            mediaPlayer.pause();
            if (playerListener != null) playerListener.onPlaybackPaused();
            try {
                if (mediaEvents != null) {
                    mediaEvents.pause();
                }
            } catch (Throwable t) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("mediaEvents error:", t.getMessage());
                }
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Keeps the texture and returns when there is no URL. Otherwise it resets the player, sets the
     * URL, wraps the texture in a Surface and starts async preparation; onPrepared follows. Any
     * failure is reported as "open player error".
     */
    public final void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "onSurfaceTextureAvailable");
        }
        this.surfaceTexture = surface;
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                prepareMediaPlayer();
            }

            // reset puts a reused player back in the idle state, where setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), Uri.parse(videoUrl));

            // The Surface is created once per texture and reused until releasePlayer clears it.
            if (this.surface == null) {
                this.surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.prepareAsync();
        } catch (Throwable t) {
            t.printStackTrace();
            if (playerListener != null) {
                playerListener.onPlaybackError("open player error");
            }
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "onSurfaceTextureDestroyed");
        }
        // Releasing here stops the player from drawing into a surface that is going away;
        // returning true lets the TextureView release the SurfaceTexture itself.
        releasePlayer();
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTMediaView", "CTMediaView onDetachedFromWindow()");
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus resumes only if playback was paused before; losing focus pauses only
        // when startReported is set.
        if (autoControl && attached) {
            if (hasWindowFocus) {
                if (wasPlaying) {
                    startPlayback();
                    return;
                }
            } else {
                if (startReported) {
                    pausePlayback();
                }
            }
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean show = visibility == View.VISIBLE;
        // Same rule as focus changes: becoming visible resumes only after a pause, and hiding
        // pauses only when startReported is set.
        if (autoControl && attached) {
            if (show) {
                if (wasPlaying) {
                    startPlayback();
                    return;
                }
            } else {
                if (startReported) {
                    pausePlayback();
                }
            }
        }
    }

    /**
     * Tears down a player that is prepared, still preparing or failed. It ends the progress loop,
     * releases the Surface and drops the surface references, stops, resets and releases the
     * player, and clears pending handler messages so no stale progress arrives. The next available
     * surface creates a fresh player.
     */
    public final void releasePlayer() {
        try {
            if (!this.prepared && mediaPlayer == null) {
                return;
            }

            if (CartyLogger.isLogEnabled()) {
                Log.v("CTMediaView", "CTMediaView release");
            }

            // prepared is cleared first and the player is nulled below, so a repeated call returns
            // early.
            prepared = false;

            progressRunning = false;
            progressThread = null;

            surfaceTexture = null;
            if (surface != null) {
                surface.release();
            }
            surface = null;

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public Bitmap getTextureBitmap() {
        // Returns the current frame of the texture view, or null before any video has been loaded.
        return videoTexture != null ? videoTexture.getBitmap() : null;
    }

}
