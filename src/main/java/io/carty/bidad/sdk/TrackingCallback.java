/*
 * Wraps the ResultCallback2 given to a tracking request. Each result is logged through
 * CartyLogger.logLong and then handed to the delegate.
 */
package io.carty.bidad.sdk;

public final class TrackingCallback extends ResultCallback2 {
   public final ResultCallback2 delegate;

   public TrackingCallback(ResultCallback2 delegate) {
      super();
      this.delegate = delegate;
   }

   @Override
   public final void onFailure(int code, String response) {
      CartyLogger.logLong("CTTrackingHttpRequest", new StringBuilder("CTTrackingHttpRequest onSuccess, responseCode: ")
              .append(code).append(", response: ").append(response).toString());

      // A null response is not passed to onFailure. The delegate instead gets onSuccess with code
      // 20007 and the text "response is null".
      if (response != null) {
         this.delegate.onFailure(code, response);
      } else {
         this.delegate.onSuccess(20007, "response is null");
      }
   }

   @Override
   public final void onSuccess(int code, String message) {
      CartyLogger.logLong("CTTrackingHttpRequest", new StringBuilder("CTTrackingHttpRequest onFailed, code: ")
              .append(code).append(", msg: ").append(message).toString());

      ResultCallback2 delegate = this.delegate;
      // With no delegate the result is only logged.
      if (delegate != null) {
         delegate.onSuccess(code, message);
      }
   }
}
