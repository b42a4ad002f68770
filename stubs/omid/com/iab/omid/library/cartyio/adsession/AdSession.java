/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only session state: start and finish flags, a weakly held ad view and an obstruction list
 * without repeats. Once finish has run, every later call does nothing. Unlike the OM SDK, creating
 * a session does not require Omid to be active first; the real SDK throws IllegalStateException
 * there.
 */
public class AdSession {

    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private WeakReference<View> adView;
    private final List<WeakReference<View>> obstructions = new ArrayList<>();
    boolean started;
    boolean finished;
    AdEvents adEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) {
            return;
        }
        adView = view == null ? null : new WeakReference<>(view);
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished || view == null) {
            return;
        }
        for (WeakReference<View> ref : obstructions) {
            if (ref.get() == view) {
                return;
            }
        }
        obstructions.add(new WeakReference<>(view));
    }

    public void removeAllFriendlyObstructions() {
        if (!finished) {
            obstructions.clear();
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView = null;
            obstructions.clear();
        }
    }
}
