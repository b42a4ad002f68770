/*
 * Declares no members, so implementing it adds no behaviour.
 */
package io.carty.bidad.sdk;

public interface SdkMarker {
}
