/*
 * WebViewClient decorator that forwards each overridden callback to the client it wraps and
 * returns that client's result where there is one. Only the two shouldOverrideUrlLoading overloads
 * add behaviour: they offer the URL to a.a first and, when it accepts it, return true so the
 * WebView does not load it and the wrapped client never sees it.
 */
package com.iab.omid.library.cartyio.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class b extends WebViewClient {
   /**
    * Client that was installed before wrapping; every callback here dereferences it.
    */
   private final WebViewClient a_3;

   /**
    * Must be non-null, since a null client would make every forwarded callback throw.
    */
   public b(@NonNull WebViewClient client) {
      this.a_3 = client;
   }

   @Override
   public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      this.a_3.doUpdateVisitedHistory(view, url, isReload);
   }

   @Override
   public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      this.a_3.onFormResubmission(view, dontResend, resend);
   }

   @Override
   public void onLoadResource(WebView view, String url) {
      this.a_3.onLoadResource(view, url);
   }

   /**
    * Annotated overloads are called by the WebView only from the stated API level, so forwarding
    * them keeps the wrapped client's behaviour on newer devices.
    */
   @Override
   @RequiresApi(api = 23)
   public void onPageCommitVisible(WebView view, String url) {
      this.a_3.onPageCommitVisible(view, url);
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      this.a_3.onPageFinished(view, url);
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      this.a_3.onPageStarted(view, url, favicon);
   }

   @Override
   @RequiresApi(api = 21)
   public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
      this.a_3.onReceivedClientCertRequest(view, request);
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      this.a_3.onReceivedError(view, errorCode, description, failingUrl);
   }

   @Override
   @RequiresApi(api = 23)
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      this.a_3.onReceivedError(view, request, error);
   }

   @Override
   public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      this.a_3.onReceivedHttpAuthRequest(view, handler, host, realm);
   }

   @Override
   @RequiresApi(api = 23)
   public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
      this.a_3.onReceivedHttpError(view, request, response);
   }

   @Override
   public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
      this.a_3.onReceivedLoginRequest(view, realm, account, args);
   }

   @Override
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Forwarded as is, so the wrapped client alone decides whether to proceed or cancel the
      // load.
      this.a_3.onReceivedSslError(view, handler, error);
   }

   @Override
   @RequiresApi(api = 26)
   public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // The returned flag tells the WebView whether the crash was handled; false lets the system
      // kill the app, so the wrapped client's answer is passed through unchanged.
      return this.a_3.onRenderProcessGone(view, detail);
   }

   @Override
   @RequiresApi(api = 27)
   public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
      this.a_3.onSafeBrowsingHit(view, request, threatType, callback);
   }

   @Override
   public void onScaleChanged(WebView view, float oldScale, float newScale) {
      this.a_3.onScaleChanged(view, oldScale, newScale);
   }

   @Override
   public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
      this.a_3.onUnhandledKeyEvent(view, event);
   }

   @Override
   @RequiresApi(api = 21)
   public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // A null result from the wrapped client lets the WebView load the resource itself.
      return this.a_3.shouldInterceptRequest(view, request);
   }

   @Override
   public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return this.a_3.shouldInterceptRequest(view, url);
   }

   @Override
   public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      return this.a_3.shouldOverrideKeyEvent(view, event);
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return a.a(url) ? true : this.a_3.shouldOverrideUrlLoading(view, url);
   }

   @Override
   @RequiresApi(api = 24)
   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Same check for the request overload, using the request's URL as a string.
      return a.a(request.getUrl().toString()) ? true : this.a_3.shouldOverrideUrlLoading(view, request);
   }
}
