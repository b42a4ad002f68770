/*
 * Creates the Open Measurement session of a native or video ad: activates OMID, then builds a
 * native-context session with the partner and the ad's verification script resources. The
 * impression is owned by the native side; media events too when the creative is a video. Returns
 * null when no session can be made; callers then skip registration and events.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Log;

import com.iab.omid.library.cartyio.Omid;
import com.iab.omid.library.cartyio.adsession.AdSession;
import com.iab.omid.library.cartyio.adsession.AdSessionConfiguration;
import com.iab.omid.library.cartyio.adsession.AdSessionContext;
import com.iab.omid.library.cartyio.adsession.CreativeType;
import com.iab.omid.library.cartyio.adsession.ImpressionType;
import com.iab.omid.library.cartyio.adsession.Owner;
import com.iab.omid.library.cartyio.adsession.Partner;
import com.iab.omid.library.cartyio.adsession.VerificationScriptResource;

import java.util.ArrayList;

public final class OmidSessionCreator {

    private OmidSessionCreator() {
    }

    public static AdSession createNativeSession(Context context, ArrayList<VerificationScriptResource> resources, CreativeType creativeType) {
        try {
            if (context == null) {
                return null;
            }
            Omid.activate(context.getApplicationContext());
            Owner mediaEventsOwner = creativeType == CreativeType.VIDEO ? Owner.NATIVE : Owner.NONE;
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(creativeType,
                    ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, mediaEventsOwner, false);
            Partner partner = Partner.createPartner("Acmeio", "1.10.0");
            AdSessionContext sessionContext = AdSessionContext.createNativeAdSessionContext(partner, "",
                    resources == null ? new ArrayList<>() : resources, null, "");
            return AdSession.createAdSession(configuration, sessionContext);
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "native adSession error:" + e.getMessage());
            }
            return null;
        }
    }
}
