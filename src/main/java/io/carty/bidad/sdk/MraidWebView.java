/*
 * Banner web view for creatives that include mraid.js. It is set up like BannerWebView and driven
 * by the same BannerWebViewClient. Before the creative it puts a small MRAID bridge: window.mraid
 * for the creative and window.mraidbridge for the calls that
 * AdUtils.setupMraidBridge and JumpAction inject. mraid.open(url) navigates to
 * mraid://open?url=<encoded url>, which the client blocks and hands to the banner as a click.
 * viewable follows the view's own and its window's visibility.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public final class MraidWebView extends BaseAdWebView {
    public static final String BRIDGE_JS = "(function(){if(window.mraid)return;"
            + "var state='loading',viewable=false,placement='inline',listeners={},"
            + "size={width:0,height:0},maxSize={width:0,height:0},screen={width:0,height:0},"
            + "current={x:0,y:0,width:0,height:0},def={x:0,y:0,width:0,height:0},supports={};"
            + "function fire(e){var a=(listeners[e]||[]).slice(),p=[].slice.call(arguments,1);"
            + "for(var i=0;i<a.length;i++){try{a[i].apply(null,p);}catch(x){}}}"
            + "function rect(x,y,w,h){return {x:x,y:y,width:w,height:h};}"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return state;},"
            + "getPlacementType:function(){return placement;},isViewable:function(){return viewable;},"
            + "addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var a=listeners[e]||[];if(!f){listeners[e]=[];return;}"
            + "var i=a.indexOf(f);if(i>=0)a.splice(i,1);},"
            + "open:function(u){window.location='mraid://open?url='+encodeURIComponent(u);},"
            + "close:function(){},expand:function(){},resize:function(){},useCustomClose:function(){},"
            + "supports:function(f){return !!supports[f];},getScreenSize:function(){return screen;},"
            + "getMaxSize:function(){return maxSize;},getCurrentPosition:function(){return current;},"
            + "getDefaultPosition:function(){return def;},getSize:function(){return size;},"
            + "getExpandProperties:function(){return {width:maxSize.width,height:maxSize.height,useCustomClose:false,isModal:true};},"
            + "setExpandProperties:function(){},getResizeProperties:function(){return {};},setResizeProperties:function(){},"
            + "getOrientationProperties:function(){return {allowOrientationChange:true,forceOrientation:'none'};},"
            + "setOrientationProperties:function(){}};"
            + "window.mraidbridge={setSupports:function(sms,tel,cal,pic,vid){supports={sms:sms,tel:tel,"
            + "calendar:cal,storePicture:pic,inlineVideo:vid};},"
            + "setPlacementType:function(p){placement=p;},fireReadyEvent:function(){fire('ready');},"
            + "setIsViewable:function(v){if(viewable!==v){viewable=v;fire('viewableChange',v);}},"
            + "setState:function(s){if(state!==s){state=s;fire('stateChange',s);}},"
            + "setScreenSize:function(w,h){screen={width:w,height:h};},"
            + "setMaxSize:function(x,y,w,h){maxSize={width:w,height:h};},"
            + "setCurrentPosition:function(x,y,w,h){current=rect(x,y,w,h);size={width:w,height:h};},"
            + "setDefaultPosition:function(x,y,w,h){def=rect(x,y,w,h);},"
            + "notifySizeChangeEvent:function(x,y,w,h){fire('sizeChange',w,h);},"
            + "notifyReadyEvent:function(){fire('ready');},"
            + "nativeCallComplete:function(cmd){fire('nativeCallComplete',cmd);}};})();";

    public boolean viewable;

    public MraidWebView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        requestFocus();
        initialize();
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new BannerWebViewClient(this));
    }

    /**
     * Puts the bridge script ahead of the creative, so window.mraid exists before the creative's
     * own scripts run, whatever its reference to mraid.js resolves to.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, "<script>" + BRIDGE_JS + "</script>" + data, mimeType, encoding, historyUrl);
    }

    public void injectJavaScript(String js) {
        if (paused || js == null) return;
        evaluateJavascript(js, null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        viewable = isShown() && getWindowVisibility() == VISIBLE;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewable = isShown() && visibility == VISIBLE;
    }
}
