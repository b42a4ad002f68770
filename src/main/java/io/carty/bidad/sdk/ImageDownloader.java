/*
 * Singleton front end over the shared ImageLoader for ad images. The public load methods reject
 * empty URLs, then post the work to the main thread. There, a download-start event is logged and
 * reported for the ad, and the loader is asked for the bitmap. The loader callback is wrapped so
 * the end result is reported with the same type and start time. ChainedImageCallback forwards the
 * result to a caller's listener, and TrackedImageCallback puts the bitmap into an ImageView.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public final class ImageDownloader
{
    public static ImageDownloader instance;
    public final ImageLoader imageLoader;

    public ImageDownloader()
    {
        // Reuses the loader singleton if one exists and otherwise creates it with the application
        // environment context.
        Context mContext = AppEnvironment.getInstance().getContext();
        if ( ImageLoader.instance == null )
        {
            ImageLoader.instance = new ImageLoader( mContext );
        }

        this.imageLoader = ImageLoader.instance;
    }

    /**
     * Get the instance of the download manager
     * @return ImageDownloader
     */
    public static ImageDownloader getInstance()
    {
        if ( instance == null )
        {
            synchronized ( ImageDownloader.class )
            {
                if ( instance == null )
                {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * load image from url
     * @param adCallback with {@link AdCallback}
     * @param type image type
     * @param url the target url to download image
     * @param imageView {@link ImageView}
     */
    public final void loadImageAsync( final AdCallback adCallback, final int type, final String url, final ImageView imageView )
    {
        // An empty URL returns silently with no event and no callback, unlike loadImage, which
        // reports error code 2.
        if ( TextUtils.isEmpty( url ) )
        {
            return;
        }
        ThreadManager.getInstance().runOnMainThread( () -> downloadImageInto( adCallback, type, url, imageView ) );
    }

    public final void loadImage( final String url, final AdCallback adCallback, final ImageLoadCallback listener )
    {
        if ( TextUtils.isEmpty( url ) )
        {
            // The listener must be non-null, because an empty URL calls it directly on the
            // caller's thread.
            listener.onLoadError( url, 2, "url is empty" );
        }
        else
        {
            // Loads through this path always use image type 3.
            ThreadManager.getInstance().runOnMainThread( () -> downloadImage( adCallback, 3, url, listener ) );
        }
    }

    /**
     * download image with url and listener
     */
    public final void downloadImage( AdCallback adCallback, int type, final String url, ImageLoadCallback listener )
    {
        // Taken before the start event and handed to the callback, so the end report is tied to
        // this start.
        long startTime = System.currentTimeMillis();
        if ( adCallback != null )
        {
            String logTag = "CTEvent";
            String msg = adCallback.logTag + " downloadImageStart type:" + type + adCallback.logSuffix;
            if ( CartyLogger.isLogEnabled() )
            {
                Log.d( logTag, msg );
            }
            ClickInfo imgEvt = adCallback.createClickInfo( 260 );
            // Only positive types are set on the event; 0 or a negative type leaves the image type
            // unset.
            if ( type > 0 )
            {
                imgEvt.setImgType( type );
            }
            AdCallback.reportEvent( imgEvt, adCallback.logTag );
        }
        // A null adCallback skips the start event, and the chained callback then skips the end
        // report as well.
        imageLoader.loadBitmap( new ValueHolder( url ), new ChainedImageCallback( adCallback, type, startTime, listener ) );
    }

    /**
     * download image with url into the image view
     */
    public final void downloadImageInto( AdCallback adCallback, int type, final String url, final ImageView imageView )
    {
        long startTime = System.currentTimeMillis();
        if ( adCallback != null )
        {
            String logTag = "CTEvent";
            String msg = adCallback.logTag + " downloadImageStart type:" + type + adCallback.logSuffix;
            if ( CartyLogger.isLogEnabled() )
            {
                Log.d( logTag, msg );
            }
            ClickInfo imgEvt = adCallback.createClickInfo( 260 );
            if ( type > 0 )
            {
                imgEvt.setImgType( type );
            }
            AdCallback.reportEvent( imgEvt, adCallback.logTag );
        }
        imageLoader.loadBitmap( new ValueHolder( url ), new TrackedImageCallback( adCallback, type, startTime, imageView ) );
    }
}
