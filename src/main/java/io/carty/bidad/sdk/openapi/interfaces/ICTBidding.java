/*
 * Receives client-side bidding results: the winner notice URL or the loss URL, each with extras.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import java.util.Map;

public interface ICTBidding {
    void onC2SBiddingSuccess(String winner_nurl, Map<String, Object> extras);

    void onC2SBiddingFailed(String lurl, Map<String, Object> extras);
}
