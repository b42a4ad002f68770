/*
 * Image load callback that reports the outcome to an AdCallback and, on success, shows the bitmap
 * in an ImageView. The tracker and the view may each be null and are then skipped.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class TrackedImageCallback implements ImageLoadCallback
{
    public final AdCallback tracker;
    public final int type;
    public final long startTime;
    public final ImageView imageView;

    public TrackedImageCallback( AdCallback tracker, int type, long startTime, ImageView imageView )
    {
        this.tracker = tracker;
        this.type = type;
        this.startTime = startTime;
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapLoaded( String url, Bitmap bm, boolean isCache )
    {
        int result;
        if ( tracker != null )
        {
            AdCallback callback = tracker;
            // A cache hit reports 2001 and a fresh load reports 1, with no message, the same codes
            // ChainedImageCallback uses.
            if ( isCache )
            {
                result = 2001;
            }
            else
            {
                result = 1;
            }

            callback.reportLoadResult( result, null, type, startTime );
        }

        if ( this.imageView != null )
        {
            this.imageView.setImageBitmap( bm );
        }

    }

    @Override
    public final void onBitmapLoadFailed( String url, int errorCode, String errorMsg )
    {
        // On failure only the result is reported; the view keeps whatever image it already had.
        if ( tracker != null )
        {
            tracker.reportLoadResult( errorCode, errorMsg, type, startTime );
        }

    }
}
